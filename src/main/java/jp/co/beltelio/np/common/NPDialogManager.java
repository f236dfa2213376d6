package jp.co.beltelio.np.common;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.listener.NPOnDialogClickListener;

/**
 * 機能概要：ダイアログ表示のマネージャです。
 */
public class NPDialogManager {

    /**
     * 表示中のダイアログ一覧
     */
    private static List<AlertDialog> showingDialogs = new ArrayList<>();
    /**
     * Holds the dialogs passed to rememberDialog. dismissAllDialog closes them, while clearDialog
     * only empties the list.
     */
    private static List<AlertDialog> rememberedDialogs = new ArrayList<>();

    /**
     * エラーダイアログを表示
     *
     * @param icon     エラーアイコン
     * @param title    エラータイトル
     * @param message  エラーメッセージ
     * @param context  コンテキスト
     * @param listener リスナー
     * @return アラート
     */
    public static AlertDialog getErrorDialog(Integer icon, String title, String message, Context context, NPOnDialogClickListener listener) {
        // The button label "OK" is fixed text, not a string resource.
        AlertDialog dialog = getBuilder(icon, title, message, context);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", listener);
        return dialog;
    }

    /**
     * 確認ダイアログを表示する
     *
     * @param icon             エラーアイコン
     * @param title            エラータイトル
     * @param message          エラーメッセージ
     * @param context          コンテキスト
     * @param positiveListener ポジティブボタンのリスナー
     * @param negativeListener ネガティブボタンのリスナー
     * @return アラート
     */
    public static AlertDialog getConfirmDialog(Integer icon, String title, String message, Context context,
                                               NPOnDialogClickListener positiveListener, NPOnDialogClickListener negativeListener) {
        AlertDialog dialog = getBuilder(icon, title, message, context);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE
                , context.getString(R.string.confirm), positiveListener);// "確認"
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE
                , context.getString(R.string.cancel), negativeListener);// "取消"
        return dialog;
    }

    /**
     * ユーザー指定ボタン名表示ダイアログを表示する
     *
     * @param icon             エラーアイコン
     * @param title            エラータイトル
     * @param message          エラーメッセージ
     * @param context          コンテキスト
     * @param negativeText     ネガティブボタン名
     * @param negativeListener ネガティブボタンのリスナー
     * @param positiveText     ポジティブボタン名
     * @param positiveListener ポジティブボタンのリスナー
     * @return アラート
     */
    public static AlertDialog getCustomBtnNameDialog(Integer icon, String title, String message, Context context,
                                                     String negativeText, NPOnDialogClickListener negativeListener,
                                                     String positiveText, NPOnDialogClickListener positiveListener) {
        AlertDialog dialog = getBuilder(icon, title, message, context);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        return dialog;
    }

    /**
     * 確認ダイアログを表示する
     *
     * @param title            エラータイトル
     * @param message          エラーメッセージ
     * @param context          コンテキスト
     * @param positiveListener ポジティブボタンのリスナー
     * @return アラート
     */
    public static AlertDialog getAuthDialog(Integer icon, String title, String message, Context context, NPOnDialogClickListener positiveListener, NPOnDialogClickListener negativeListener) {
        AlertDialog dialog = getBuilder(icon, title, message, context);
        // Uses the platform's ok and cancel strings rather than the app's confirm and cancel
        // resources.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), positiveListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), negativeListener);
        return dialog;
    }

    /**
     * ダイアログの作成。
     *
     * @return アラートダイアログ
     */
    private synchronized static AlertDialog getBuilder(Integer icon, String title, String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        if (icon != null) {
            builder.setIcon(icon);
        }
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        AlertDialog alertDialog = builder.create();
        // Each dialog is tracked from the moment it is created, not when it is shown, and leaves
        // the list when it is dismissed. hasShowingDialog therefore counts dialogs that were built
        // but never shown.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showingDialogs.remove(dialog);
            }
        });
        showingDialogs.add(alertDialog);
        return alertDialog;
    }

    /**
     * NPThingsでダイアログ出ているかを確認するflag
     *
     * @return 有無
     */
    public static boolean hasShowingDialog() {
        return !showingDialogs.isEmpty();
    }

    /**
     * 全てダイアログを削除する
     */
    public static void clearDialog() {
        // Only the lists are emptied; any open dialogs stay on screen, and their dismiss listeners
        // later remove them from empty lists.
        showingDialogs.clear();
        rememberedDialogs.clear();
    }


    /**
     * ダイアログを記憶した
     */
    public static void rememberDialog(AlertDialog dialog) {

        // This replaces the dismiss listener set in getBuilder, so dismissing the dialog removes
        // it from both lists.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                rememberedDialogs.remove(dialog);
                showingDialogs.remove(dialog);
            }
        });
        rememberedDialogs.add(dialog);

    }

    /**
     * 全てのダイアログを破棄する
     */
    public static void dismissAllDialog() {

        for (AlertDialog d : showingDialogs) {
            hideAndDismissIngoreException(d);
        }

        for (AlertDialog d : rememberedDialogs) {
            hideAndDismissIngoreException(d);
        }
    }

    /**
     * 一回非表示にしてから破棄する
     *
     * @param d ダイアログ
     */
    private static void hideAndDismissIngoreException(AlertDialog d) {
        // Exceptions are swallowed so that one dialog in a bad state does not stop the loops in
        // dismissAllDialog from closing the rest.
        try {
            d.hide();
            d.dismiss();
        } catch (Exception ex) {
            // ここでエラとなる場合は状態が不正なので無視する
        }
    }

    /**
     * 全てのダイアログを表示する
     */
    public synchronized static void showDialog() {
        // Hiding and then showing again brings every tracked dialog back on screen, including ones
        // that were only created.
        for (AlertDialog d : showingDialogs) {
            d.hide();
            d.show();
        }
    }

    /**
     * 指定内容とインタントで通知を作成する
     *
     * @param context     コンテキスト
     * @param title       タイトル
     * @param message     メッセージ
     * @param notId       通知の番号
     * @param notifyIntet intent
     */
    public static void showNotification(Context context, String title, String message, int notId, Intent notifyIntet) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The empty Intent gives the notification a content intent even when notifyIntet is null.
        // Using notId as the request code keeps one notification's pending intent from overwriting
        // another's. FLAG_IMMUTABLE keeps other apps from filling in the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notId, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        if (notifyIntet != null) {
            // The flags are set on the caller's own Intent object.
            notifyIntet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT swaps in this intent's extras when a pending intent with the
            // same request code already exists.
            pendingIntent = PendingIntent.getActivity(context, notId, notifyIntet, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // Android O and later need a channel. Its id is the package name and its name is the
        // app's name, so every notification uses the one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_notice)
                    .setContentIntent((pendingIntent))
                    .setChannelId(context.getPackageName());

            NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName(), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

            manager.createNotificationChannel(notificationChannel);

            Notification notification = builder.build();
            manager.notify(notId, notification);
        } else {
            Notification notification = new Notification.Builder(context)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent((pendingIntent))
                    .setSmallIcon(R.drawable.ic_notice)
                    .setWhen(System.currentTimeMillis())
                    .build();
            manager.notify(notId, notification);
        }

    }
}
