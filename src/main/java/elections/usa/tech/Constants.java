/*
 * Shared keys, kept in one place so writer and reader use the same string.
 */
package elections.usa.tech;

public class Constants {

    // Argument keys of PopupDialogFragment
    public static final String KEY_RESULT_CODE = "result_code";
    public static final String KEY_SELECTED_OPTION = "selected_option";
}
