/*
 * Fits a source size inside a frame while keeping the source aspect ratio, comparing the ratios by
 * cross-multiplying.
 */
package aljx.android.util.math;

import android.graphics.Point;

public class ScaleUtils
{
	public static Point scaleInside(final Point aSourceSize, final Point aFrameSize)
	{
		final int sourceWidth = aSourceSize.x;
		final int sourceHeight = aSourceSize.y;
		final int frameWidth = aFrameSize.x;
		final int frameHeight = aFrameSize.y;
		if (sourceWidth * frameHeight == sourceHeight * frameWidth)
			return new Point(frameWidth, frameHeight);
		// For example, source 400x200 in frame 100x100 gives 40000 > 20000, so the result is
		// 100x50.
		if (sourceWidth * frameHeight > sourceHeight * frameWidth)
			return new Point(frameWidth, frameWidth * sourceHeight / sourceWidth);
		return new Point(sourceWidth * frameHeight / sourceHeight, frameHeight);
	}
}
