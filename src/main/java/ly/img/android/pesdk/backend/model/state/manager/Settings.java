package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A state model that is set up before the editor starts and travels to it in a
 * {@link SettingsList}, so it is {@link Parcelable}. Subclasses write their fields after
 * {@code super.writeToParcel} and read them back after {@code super(Parcel)}.
 *
 * @param <E> the event enum, nested in the settings class.
 */
public abstract class Settings<E extends Enum<E>> extends StateObservable<E> implements Parcelable {

    /**
     * Marks a field that holds user-set state, as opposed to values derived from it. These fields
     * decide {@link #hasChanges()} and {@link #hasNonDefaults()}.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface RevertibleField {
    }

    /**
     * Values of the revertible fields when the model was bound to its handler, i.e. at the start
     * of the editing session; null while unbound.
     */
    private Object[] sessionStartValues = null;

    public Settings(Class<E> eventClass) {
        super(eventClass);
    }

    @SuppressWarnings("unchecked")
    protected Settings(Parcel in) {
        // Consumes the event class name that writeToParcel wrote first; a class name this class
        // loader cannot load ends in a RuntimeException.
        super(readEventClass(in));
    }

    private static Class readEventClass(Parcel in) {
        String name = in.readString();
        try {
            return Class.forName(name, true, Settings.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Unknown settings event class " + name, e);
        }
    }

    @Override
    void bindStateHandler(StateHandler stateHandler) {
        super.bindStateHandler(stateHandler);
        // The snapshot is taken at bind time, after the handler is set, and hasChanges compares
        // against it. Binding again takes a new snapshot.
        sessionStartValues = readRevertibleValues();
    }

    /**
     * @return true if a {@link RevertibleField} differs from its value when the editing session
     * started (when the model was bound to its handler); false while unbound.
     */
    public boolean hasChanges() {
        // Arrays.equals compares elements with equals, so boxed values count by value: a rotation
        // of 90 before and after is no change.
        return sessionStartValues != null && !Arrays.equals(sessionStartValues, readRevertibleValues());
    }

    /**
     * @return true if a {@link RevertibleField} differs from its value in a newly created model.
     */
    public boolean hasNonDefaults() {
        Settings defaults;
        try {
            // A new default instance is built on every call, so its constructor must work with no
            // arguments and without a handler.
            defaults = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Settings need a no-argument constructor: " + getClass(), e);
        }
        return !Arrays.equals(defaults.readRevertibleValues(), readRevertibleValues());
    }

    private Object[] readRevertibleValues() {
        ArrayList<Object> values = new ArrayList<>();
        // Walks from the concrete class up to, but not including, Settings, so marked fields of
        // intermediate classes count too. The compared arrays come from this same walk, so they
        // line up field by field as long as getDeclaredFields keeps its order for a class.
        for (Class type = getClass(); type != Settings.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(RevertibleField.class)) {
                    // Needed because marked fields are private to their subclasses.
                    field.setAccessible(true);
                    try {
                        values.add(field.get(this));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return values.toArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the event class, which {@link #Settings(Parcel)} reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written before any subclass field so Settings(Parcel) can read it first and pass the
        // class to the base constructor.
        dest.writeString(getEventClass().getName());
    }
}
