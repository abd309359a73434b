package org.welbetia.cc.support;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import org.welbetia.cc.config.Languages;
import org.welbetia.cc.common.ResultStatus;
import org.welbetia.cc.config.Status;
import org.welbetia.cc.model.DefaultDialogButton;
import org.welbetia.cc.model.DialogButton;
import org.welbetia.cc.model.Result;
import org.welbetia.cc.model.TimeOfDay;

import osg.halfcycle.cC.R;

/**
 * Provides helper methods for using dialogs.
 */
public class Dialogs {

    /**
     * Creates a Dialog object
     * @param context
     * @param layoutResId
     * @return Dialog instance
     */
    private static Dialog createDialog(final Context context, int layoutResId) {
        // The dialog theme is fixed.
        Dialog dialog = new Dialog(context, R.style.TimePickerTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutResId);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(context, R.color.time_picker_background)));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCanceledOnTouchOutside(true);
        // The window is shown before its flags are cleared, and callers look up views only after
        // this returns.
        dialog.show();
        // Clearing these flags lets the dialog take focus and bring up the soft keyboard.
        dialog.getWindow().clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        );
        return dialog;
    }

    /**
     * Shows a message dialog with the referenced string
     * @param context
     * @param messageId - href to text to display
     * @param dialogButton - instance of OnClick triggered on dialog close
     */
    public static void showMessage(final Context context, int messageId, final DialogButton dialogButton) {
        // The listener may be null; the dialog is dismissed either way.
        final Dialog dialog = createDialog(context, R.layout.dialog_message);
        TextView textView = dialog.getWindow().findViewById(R.id.title_text);
        textView.setText(messageId);
        Button dismiss = dialog.getWindow().findViewById(R.id.btn_dismiss);
        dismiss.setText(R.string.action_dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialogButton) {
                    dialogButton.getListener().onClick(v, Result.SUCCESS);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Prompts the user to yes/no about a conflicting profile
     * @param context - Context
     * @param textValue - text to display
     * @param titleResId - resource id of the title
     * @param overrideButton - OK button with message
     * @param cancelButton - CANCEL button with message
     */
    public static void showProfileConflict(final Context context, String textValue, int titleResId,
                                           final DialogButton overrideButton, final DialogButton cancelButton) {
        // Both buttons must be non-null, since their text and listeners are read without checks.
        final Dialog dialog = createDialog(context, R.layout.dialog_profile_conflict);

        TextView textView = dialog.getWindow().findViewById(R.id.conflict_text);
        textView.setText(textValue);

        textView = dialog.getWindow().findViewById(R.id.title_text);
        textView.setText(titleResId);

        Button ok = dialog.getWindow().findViewById(R.id.btn_override_profile);
        ok.setText(overrideButton.getTextResId());
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                overrideButton.getListener().onClick(v, Result.SUCCESS);
                dialog.dismiss();
            }
        });

        TextView cancel = dialog.getWindow().findViewById(R.id.btn_cancel);
        cancel.setText(cancelButton.getTextResId());
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelButton.getListener().onClick(v, Result.FAIL);
                dialog.dismiss();
            }
        });

        // Back press or outside touch reports FAIL with a null view, like the cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelButton.getListener().onClick(null, Result.FAIL);
            }
        });
    }

    /**
     * Shows a 24-hour time picker dialog
     * @param context
     * @param offset - hour offset
     * @param confirmButton - confirm button, receives the picked time
     * @param cancelButton - cancel button
     */
    public static void showTimePicker(final Context context, int offset,
                                      final DialogButton confirmButton, final DialogButton cancelButton) {
        final Dialog dialog = createDialog(context, R.layout.dialog_timepicker);
        final TimePicker timePicker = dialog.getWindow().findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        // Shifts the picker's current hour by offset hours, wrapping round midnight.
        timePicker.setCurrentHour((timePicker.getCurrentHour() + offset + 24) % 24);
        // confirm
        Button ok = dialog.getWindow().findViewById(R.id.btn_confirm);
        ok.setText(confirmButton.getTextResId());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Hours are read in 24-hour form because of setIs24HourView above.
              int hour = timePicker.getCurrentHour();
              int minute = timePicker.getCurrentMinute();
              TimeOfDay time = new TimeOfDay(hour, minute);
              confirmButton.getListener().onClick(v, new Result(ResultStatus.SUCCESS, time));
              dialog.dismiss();
            }
        });
        // cancel
        TextView cancel = dialog.getWindow().findViewById(R.id.btn_cancel);
        cancel.setText(cancelButton.getTextResId());
        // The second button only cancels; it never receives a time.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelButton.getListener().onClick(v, Result.FAIL);
                dialog.dismiss();
            }
        });
        // cancelable
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelButton.getListener().onClick(null, Result.FAIL);
            }
        });
    }

    /**
     * Shows the non-cancelable reboot dialog and, after a delay of three seconds,
     * reports success to the listener and dismisses the dialog.
     *
     * @param context
     * @param buttonConfig
     */
    public static void showRebootPrompt(final Context context, final DefaultDialogButton buttonConfig) {
        final Dialog dialog = createDialog(context, R.layout.dialog_reboot);
        // Not cancelable, so the dialog ends only through the delayed runnable.
        dialog.setCancelable(false);
        final Runnable dialogHandler = new Runnable() {
            @Override
            public void run() {
                buttonConfig.getListener().onClick(dialog.getCurrentFocus(), Result.SUCCESS);
                dialog.dismiss();
            }
        };
        // Three seconds; the Handler binds to the calling thread's looper, so this must run on a
        // thread that has one.
        new Handler().postDelayed(dialogHandler, 3000);
    }

    /**
     * A specialized method that binds an explanation and OK button to the given dialog box.
     * @param context
     * @param buttonConfig
     */
    public static void showAbout(final Context context, final DialogButton buttonConfig) {
        final Dialog dialog = createDialog(context, R.layout.app_about);
        // application version
        TextView textView = dialog.findViewById(R.id.version);
        textView.setText("Version 1.5.4");
        // dismiss button
        final Button dismiss = dialog.getWindow().findViewById(R.id.btn_dismiss);
        dismiss.setText(R.string.action_dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be null; the dialog still closes.
                if (null != buttonConfig) {
                    buttonConfig.getListener().onClick(view, Result.SUCCESS);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Prompts the user to yes/no about granting the overlay permission.
     * @param context
     * @param permissionButton - OK button with message
     * @param cancelButton - CANCEL button with message
     */
    public static void showPermissionPrompt(final Context context, final DialogButton permissionButton, final DialogButton cancelButton) {
        final Dialog dialog = createDialog(context, R.layout.dialog_permission);
        // Not cancelable, so the cancel listener below runs only if cancel() is called directly.
        dialog.setCancelable(false);

        Button ok = dialog.getWindow().findViewById(R.id.btn_overlay_permission);
        ok.setText(permissionButton.getTextResId());
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                permissionButton.getListener().onClick(v, Result.SUCCESS);
                dialog.dismiss();
            }
        });

        TextView cancel = dialog.getWindow().findViewById(R.id.btn_cancel);
        cancel.setText(cancelButton.getTextResId());
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelButton.getListener().onClick(v, Result.FAIL);
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelButton.getListener().onClick(null, Result.FAIL);
            }
        });

    }

    /**
     * Shows the rate dialog
     * @param context - Context context
     * @param rateButton - OK button with message
     * @param rateLaterButton - not yet!
     * @param cancelButton - CANCEL button with message
     */
    public static void showRateDialog(final Context context, final DialogButton rateButton,
                                      final DialogButton rateLaterButton, final DialogButton cancelButton) {
        final Dialog dialog = createDialog(context, R.layout.dialog_rate);
        // Only the three buttons close this dialog; rate later and cancel both report FAIL.
        dialog.setCancelable(false);
        // rate
        Button rate = dialog.getWindow().findViewById(R.id.btn_rate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateButton.getListener().onClick(view, Result.SUCCESS);
                dialog.dismiss();
            }
        });
        // rate later
        Button rateLater = dialog.getWindow().findViewById(R.id.btn_rate_later);
        rateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateLaterButton.getListener().onClick(view, Result.FAIL);
                dialog.dismiss();
            }
        });
        // cancel
        TextView cancel = dialog.getWindow().findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelButton.getListener().onClick(view, Result.FAIL);
                dialog.dismiss();
            }
        });
    }

    /**
     * Utility method that presents a transient SnackBar with the given config.
     * @param view - based context used to load resources and display the snackbar
     * @param message - text to display
     * @param gravity - top, bottom, left or right
     * @param status - Status enum
     */
    public static void showSnackbar(final View view, String message, final int gravity, final Status status) {
        // The translated text goes into the added view; the snackbar's own text is hidden below.
        String translation = Languages.formatString(view.getContext(), message, R.string.action_schedule);
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView snackText = layout.findViewById(R.id.snackbar_text);
        // Hidden rather than removed, so the layout keeps its space.
        snackText.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        View addedView = inflater.inflate(R.layout.dialog_snackbar, null);
        TextView tvSnack = addedView.findViewById(R.id.snackbar_text);
        tvSnack.setText(translation);

        // Statuses other than ERROR and SUCCESS keep the default background and text colour.
        if (status == Status.ERROR) {
            layout.setBackgroundColor(view.getResources().getColor(R.color.color_error));
            tvSnack.setTextColor(Color.WHITE);
        }
        if (status == Status.SUCCESS) {
            layout.setBackgroundColor(view.getResources().getColor(R.color.color_success));
            tvSnack.setTextColor(Color.WHITE);
        }

        // Index 0 places the added view before the snackbar's own children.
        layout.addView(addedView, 0);
        // Any other gravity value leaves the default position.
        if (gravity == Gravity.TOP || gravity == Gravity.BOTTOM || gravity == Gravity.LEFT || gravity == Gravity.RIGHT) {
            View snackbarView = snackbar.getView();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
            params.gravity = gravity;
            snackbarView.setLayoutParams(params);
        }
        snackbar.show();
    }

    /**
     * Displays a dialog asking to donate.
     * @param context
     * @param buyButton
     * @param cancelButton
     */
    public static void showDonateDialog(final Context context, final DialogButton buyButton, final DialogButton cancelButton) {
        final Dialog dialog = createDialog(context, R.layout.dialog_donate);
        // purchase button
        Button ok = dialog.getWindow().findViewById(R.id.btn_buy);
        ok.setText(buyButton.getTextResId());
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buyButton.getListener().onClick(v, Result.SUCCESS);
                dialog.dismiss();
            }
        });
        // cancel button
        TextView cancel = dialog.getWindow().findViewById(R.id.btn_cancel);
        cancel.setText(cancelButton.getTextResId());
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelButton.getListener().onClick(v, Result.FAIL);
                dialog.dismiss();
            }
        });

        // cancelable
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelButton.getListener().onClick(null, Result.FAIL);
            }
        });
    }

}
