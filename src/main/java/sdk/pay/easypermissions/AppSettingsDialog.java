/*
 * A parcelable alert that cannot be dismissed without choosing a button. Its positive button opens
 * this app's system settings page through the host's startActivityForResult, so the result comes
 * back carrying requestCode. Only the texts and the request code go into a parcel. The context,
 * host and cancel listener must be set through the setters before show or onClick run. The
 * negative button calls the supplied cancel listener.
 */
package sdk.pay.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

public class AppSettingsDialog implements DialogInterface.OnClickListener, Parcelable {

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<AppSettingsDialog> CREATOR = new AppSettingsDialogCreator();
    private    final String                          message;
    private    final String                          title;
    private    final String                          positiveButtonText;
    private    final String                          negativeButtonText;
    private    final int                             requestCode;
    /**
     * Typed as Object so it can hold an Activity or either kind of Fragment; onClick checks which
     * one it is.
     */
    private    Object                                host;
    private    Context                               context;
    private    DialogInterface.OnClickListener cancelListener;

    /**
     * Reads the fields in the same order that writeToParcel writes them, so the two methods must
     * change together.
     */
    AppSettingsDialog(Parcel in) {
        this.message = in.readString();
        this.title = in.readString();
        this.positiveButtonText = in.readString();
        this.negativeButtonText = in.readString();
        this.requestCode = in.readInt();
    }

    final AlertDialog show() {

        // setCancelable(false) blocks dismissal by the back button or an outside touch. Passing
        // this as the positive listener sends that button to onClick.
        return (new AlertDialog.Builder(this.context)).setCancelable(false)
                                                      .setTitle(this.title)
                                                      .setMessage(this.message)
                                                      .setPositiveButton(this.positiveButtonText,
                                                                         this)
                                                      .setNegativeButton(this.negativeButtonText,
                                                                         this.cancelListener)
                                                      .show();
    }

    final void setContext(Context context) {

        this.context = context;
    }

    final void setCancelListener(DialogInterface.OnClickListener cancelListener) {

        this.cancelListener = cancelListener;
    }

    final void setHost(Object host) {

        this.host = host;
    }

    @Override
    public int describeContents() {

        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void onClick(
            DialogInterface dialog, int which) {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package name comes from the context, so setContext must have run first; with a null
        // context this line throws NullPointerException.
        Uri uri = Uri.fromParts("package", this.context.getPackageName(), null);
        intent.setData(uri);
        // The support Fragment is checked before the platform one. A host of any other type, or a
        // null host, opens no settings screen.
        if (this.host instanceof Activity) {
            ((Activity) this.host).startActivityForResult(intent, this.requestCode);
        } else if (this.host instanceof Fragment) {
            ((Fragment) this.host).startActivityForResult(intent, this.requestCode);
        } else {
            if (this.host instanceof android.app.Fragment) {
                ((android.app.Fragment) this.host).startActivityForResult(intent, this.requestCode);
            }
        }
    }

    @Override
    public void writeToParcel(
            @NonNull Parcel dest, int flags) {

        dest.writeString(this.message);
        dest.writeString(this.title);
        dest.writeString(this.positiveButtonText);
        dest.writeString(this.negativeButtonText);
        dest.writeInt(this.requestCode);
    }

}
