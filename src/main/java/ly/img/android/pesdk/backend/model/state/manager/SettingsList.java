package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The settings an editor session starts with, one model per settings class. It is handed to the
 * editor inside its intent, so it parcels every model it holds.
 */
public class SettingsList implements Parcelable {

    /**
     * LinkedHashMap keeps the order of first request, so models are parceled, and later frozen, in
     * that order.
     */
    private final LinkedHashMap<Class<? extends Settings>, Settings> settingsModels = new LinkedHashMap<>();

    public SettingsList() {
    }

    /**
     * @return the model of this class, created with its no-argument constructor on first request.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Settings> T getSettingsModel(Class<T> settingsClass) {
        // Synchronized so two threads asking for the same class get one model, never two.
        Settings model = settingsModels.get(settingsClass);
        if (model == null) {
            try {
                model = settingsClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Can not create settings " + settingsClass, e);
            }
            settingsModels.put(settingsClass, model);
        }
        return (T) model;
    }

    /**
     * @return the models created so far.
     */
    synchronized ArrayList<Settings> getModels() {
        // A copy, so callers can iterate without holding the lock while models are added.
        return new ArrayList<>(settingsModels.values());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(settingsModels.size());
        for (Settings model : settingsModels.values()) {
            // writeParcelable writes the model's class name before its data, so readParcelable can
            // rebuild the exact subclass through its CREATOR.
            dest.writeParcelable(model, flags);
        }
    }

    protected SettingsList(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            Settings model = in.readParcelable(SettingsList.class.getClassLoader());
            // Keyed by the runtime class; getSettingsModel instantiates exactly the requested
            // class, so that is the key it was stored under.
            settingsModels.put(model.getClass(), model);
        }
    }

    public static final Creator<SettingsList> CREATOR = new Creator<SettingsList>() {
        @Override
        public SettingsList createFromParcel(Parcel in) {
            return new SettingsList(in);
        }

        @Override
        public SettingsList[] newArray(int size) {
            return new SettingsList[size];
        }
    };
}
