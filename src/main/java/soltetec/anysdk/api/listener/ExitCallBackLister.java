/*
 * Three callbacks: exit confirmed, dialog cancelled, or no exit dialog.
 */
package soltetec.anysdk.api.listener;

/**
 * Result of the channel's exit dialog.
 */
public interface ExitCallBackLister {

    void onExitDialogSuccess();

    void onExitDialogCancel();

    void onNotExitDialog();
}
