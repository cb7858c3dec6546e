/*
 * Traces the support Fragment's lifecycle, menu, activity-result and transition calls. Nearly
 * every override hands a message to Tracer.printInfo, sometimes with its arguments appended, then
 * calls the superclass with the same arguments and returns its result unchanged. Subclass it in
 * place of Fragment to see which framework calls arrive and in what order. Bundles, intents,
 * configurations and attribute sets are rendered with Dumper.dump, while menus, views, items,
 * callbacks and transitions rely on their own toString. A subclass that overrides one of these
 * methods keeps its trace only if it calls super.
 */
package aljx.android.util.debug;

import aljx.java.util.debug.Dumper;
import aljx.java.util.debug.Tracer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.SharedElementCallback;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Extends this fragment for see what and when call.
 */
public class DebugFragment extends Fragment {

    /**
     * Runs on every instantiation, including when the framework recreates the fragment from saved
     * state through this public no-arg constructor. Subclass constructors run after it, so this
     * trace comes before any subclass field is set.
     */
    public DebugFragment() {
        Tracer.printInfo();
    }

    @Override
    public String toString() {
        // Every string conversion of this fragment, such as concatenating it into a log message,
        // adds a trace entry here before the default text is returned.
        Tracer.printInfo();
        return super.toString();
    }

    @Override
    public void setArguments(Bundle args) {
        Tracer.printInfo();
        super.setArguments(args);
    }

    @Override
    public void setInitialSavedState(SavedState state) {
        Tracer.printInfo();
        super.setInitialSavedState(state);
    }

    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        Tracer.printInfo();
        super.setTargetFragment(fragment, requestCode);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Tracer.printInfo();
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setRetainInstance(boolean retain) {
        Tracer.printInfo();
        super.setRetainInstance(retain);
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        // The appended text starts with a newline, the form most overrides here use;
        // onSaveInstanceState and onConfigurationChanged append theirs without one.
        Tracer.printInfo("\nhasMenu="+hasMenu);
        super.setHasOptionsMenu(hasMenu);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        Tracer.printInfo("\nmenuVisible="+menuVisible);
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracer.printInfo("\nisVisibleToUser="+isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean getUserVisibleHint() {
        // The getter is traced as well, so every read of the hint adds an entry, whether it comes
        // from the framework or from subclass code.
        Tracer.printInfo();
        return super.getUserVisibleHint();
    }

    @Override
    public LoaderManager getLoaderManager() {
         // The only override here that passes straight through without a trace.
         return super.getLoaderManager();
    }

    @Override
    public void startActivity(Intent intent) {
        // The Intent is dumped before super starts the activity, so the entry is written even if
        // starting it throws.
        Tracer.printInfo("\nintent="+Dumper.dump(intent));
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Tracer.printInfo("\nintent="+Dumper.dump(intent)+"\nrequestCode = "+requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logged before super runs, so all three values are recorded no matter how a subclass
        // handles the result afterwards.
        Tracer.printInfo("\nrequestCode = "+requestCode+"\nresultCode = "
                +resultCode+"\ndata="+ Dumper.dump(data));
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        // savedInstanceState is null on a first creation; it is handed to Dumper.dump as received.
        Tracer.printInfo("\nsavedInstanceState="+Dumper.dump(savedInstanceState));
        return super.getLayoutInflater(savedInstanceState);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        // Called for fragments declared in a layout, before onAttach; attrs holds the attributes
        // of that layout tag.
        Tracer.printInfo("\nactivity="+Dumper.dump(activity)
                +"\nattrs="+Dumper.dump(attrs)+"\nsavedInstanceState="+Dumper.dump(savedInstanceState));
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // Logged before super.onAttach, so this entry precedes anything the base class does on
        // attach.
        Tracer.printInfo("\nactivity="+Dumper.dump(activity));
        super.onAttach(activity);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Tracer.printInfo("\ntransit="+transit +" enter = "+enter+" nextAnim = "+nextAnim);
        // super's animation is returned unchanged, and the base Fragment gives null, so the
        // tracing leaves the default transition choice as it is.
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Tracer.printInfo("\nsavedInstanceState="+Dumper.dump(savedInstanceState));
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflater and container are printed with toString, while the bundle goes through
        // Dumper.dump.
        Tracer.printInfo("\ninflater="+inflater+" container = "+container+" savedInstanceState="
                +Dumper.dump(savedInstanceState));
        // The base Fragment returns null here, so a subclass that shows UI overrides this; it
        // keeps the trace only if it also calls super.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Tracer.printInfo("\nview="+view+" savedInstanceState="+Dumper.dump(savedInstanceState));
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View getView() {
        // Traced on every call, including calls from subclass code long after onCreateView.
        Tracer.printInfo();
        return super.getView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Tracer.printInfo("\nsavedInstanceState="+ Dumper.dump(savedInstanceState));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Tracer.printInfo("\nsavedInstanceState="+Dumper.dump(savedInstanceState));
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        // The plain lifecycle steps from here to onDetach take no arguments, so their entries hold
        // only what printInfo writes by itself.
        Tracer.printInfo();
        super.onStart();
    }

    @Override
    public void onResume() {
        Tracer.printInfo();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bundle is dumped before super adds its own entries, so the trace shows the state as
        // it arrived in this method.
        Tracer.printInfo("outState = "+Dumper.dump(outState));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // As with onSaveInstanceState, the appended text has no leading newline.
        Tracer.printInfo("newConfig = "+Dumper.dump(newConfig));
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        Tracer.printInfo();
        super.onPause();
    }

    @Override
    public void onStop() {
        Tracer.printInfo();
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        Tracer.printInfo();
        super.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        Tracer.printInfo();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Tracer.printInfo();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Tracer.printInfo();
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menu and inflater are printed with toString; menu items added later by subclass code are
        // not in this entry.
        Tracer.printInfo("\nmenu = "+menu +" inflater = "+inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Tracer.printInfo("\nmenu = "+menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyOptionsMenu() {
        Tracer.printInfo();
        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Tracer.printInfo("\nitem = "+item);
        // super's result is returned unchanged, so tracing never alters whether the item counts as
        // handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        Tracer.printInfo("\nmenu = "+menu);
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Tracer.printInfo("\nmenu = "+menu+" v = "+v+" menuInfo = "+menuInfo);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void registerForContextMenu(View view) {
        // Logged before super attaches this fragment as the view's context-menu listener.
        Tracer.printInfo("\nview = "+view);
        super.registerForContextMenu(view);
    }

    @Override
    public void unregisterForContextMenu(View view) {
        Tracer.printInfo("\nview = "+view);
        super.unregisterForContextMenu(view);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Tracer.printInfo("\nitem = "+item);
        return super.onContextItemSelected(item);
    }

    @Override
    public void setEnterSharedElementCallback(SharedElementCallback callback) {
        // Shared-element callbacks are printed with toString before super stores them.
        Tracer.printInfo("\ncallback = "+callback);
        super.setEnterSharedElementCallback(callback);
    }

    @Override
    public void setExitSharedElementCallback(SharedElementCallback callback) {
        Tracer.printInfo("\ncallback = "+callback);
        super.setExitSharedElementCallback(callback);
    }

    @Override
    public void setEnterTransition(Object transition) {
        // Each kind of transition is traced the same way in both its setter and its getter, giving
        // one entry for every value written and one for every value read.
        Tracer.printInfo("\ntransition = "+transition);
        super.setEnterTransition(transition);
    }

    @Override
    public Object getEnterTransition() {
        Tracer.printInfo();
        return super.getEnterTransition();
    }

    @Override
    public void setReturnTransition(Object transition) {
        Tracer.printInfo("\ntransition = "+transition);
        super.setReturnTransition(transition);
    }

    @Override
    public Object getReturnTransition() {
        Tracer.printInfo();
        return super.getReturnTransition();
    }

    @Override
    public void setExitTransition(Object transition) {
        Tracer.printInfo("\ntransition = "+transition);
        super.setExitTransition(transition);
    }

    @Override
    public Object getExitTransition() {
        Tracer.printInfo();
        return super.getExitTransition();
    }

    @Override
    public void setReenterTransition(Object transition) {
        Tracer.printInfo("\ntransition = "+transition);
        super.setReenterTransition(transition);
    }

    @Override
    public Object getReenterTransition() {
        Tracer.printInfo();
        return super.getReenterTransition();
    }

    @Override
    public void setSharedElementEnterTransition(Object transition) {
        Tracer.printInfo("\ntransition = "+transition);
        super.setSharedElementEnterTransition(transition);
    }

    @Override
    public Object getSharedElementEnterTransition() {
        Tracer.printInfo();
        return super.getSharedElementEnterTransition();
    }

    @Override
    public void setSharedElementReturnTransition(Object transition) {
        Tracer.printInfo("\ntransition = "+transition);
        super.setSharedElementReturnTransition(transition);
    }

    @Override
    public Object getSharedElementReturnTransition() {
        Tracer.printInfo();
        return super.getSharedElementReturnTransition();
    }

    @Override
    public void setAllowEnterTransitionOverlap(boolean allow) {
        // The overlap flags follow the same pattern: the flag is appended on set, and nothing is
        // appended on get.
        Tracer.printInfo("\nallow = "+allow);
        super.setAllowEnterTransitionOverlap(allow);
    }

    @Override
    public boolean getAllowEnterTransitionOverlap() {
        Tracer.printInfo();
        return super.getAllowEnterTransitionOverlap();
    }

    @Override
    public void setAllowReturnTransitionOverlap(boolean allow) {
        Tracer.printInfo("\nallow = "+allow);
        super.setAllowReturnTransitionOverlap(allow);
    }

    @Override
    public boolean getAllowReturnTransitionOverlap() {
        Tracer.printInfo();
        return super.getAllowReturnTransitionOverlap();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        // The trace is written before super prints this fragment's state to the given writer.
        Tracer.printInfo();
        super.dump(prefix, fd, writer, args);
    }
}
