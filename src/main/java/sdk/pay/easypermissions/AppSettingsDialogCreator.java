/*
 * Rebuilds AppSettingsDialog objects from parcels for the CREATOR field, and creates typed arrays
 * of them.
 */
package sdk.pay.easypermissions;

import android.os.Parcel;
import android.os.Parcelable;

final class AppSettingsDialogCreator implements Parcelable.Creator<AppSettingsDialog> {

    @Override
    public final AppSettingsDialog createFromParcel(
            Parcel parcel) {

        // Uses the package-private constructor, which restores only the texts and the request
        // code.
        return new AppSettingsDialog(parcel);
    }

    @Override
    public final AppSettingsDialog[] newArray(
            int size) {

        return new AppSettingsDialog[size];
    }
}
