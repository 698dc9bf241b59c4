package sdk.pay.easypermissions;

import android.os.Parcel;
import android.os.Parcelable;

final class AppSettingsDialogCreator implements Parcelable.Creator {

    AppSettingsDialogCreator() {

        super();
    }

    @Override
    public final Object createFromParcel(
            Parcel parcel) {

        // The byte argument only selects the package-visible constructor.
        return new AppSettingsDialog(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(
            int size) {

        return new AppSettingsDialog[size];
    }
}
