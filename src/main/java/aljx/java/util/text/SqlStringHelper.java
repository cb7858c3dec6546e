package aljx.java.util.text;

public class SqlStringHelper {

    /**
     * @return "column IN (?,?,...)" with count placeholders, for selection arguments
     */
    public static String createInStatement(String column, int count) {
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(')').toString();
    }
}
