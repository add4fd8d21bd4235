package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ly.img.android.events.$EventAccessorMap;
import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Holds the state models of one editor session and carries their events to the listening objects.
 * <p>
 * Each registered object is added to the accessor generated for its class (one accessor per class
 * per handler). An event {@code <Model>_<CONSTANT>} is handed to every accessor that implements
 * {@code $EventCall_<Model>_<CONSTANT>} on the dispatching thread, and to every one implementing
 * {@code $EventCall_<Model>_<CONSTANT>_MainThread} on the main thread. Each event name has a fixed
 * id into the flags the accessors share, set once the event has fired, so an object added later
 * can be given what it missed.
 */
public class StateHandler {

    private static final String EVENT_CALL_PREFIX = "ly.img.android.events.$EventCall_";
    private static final String MAIN_THREAD_SUFFIX = "_MainThread";

    private final SettingsList settingsList;

    private final HashMap<Class<?>, StateObservable> stateModels = new HashMap<>();
    private final HashMap<Class<?>, EventSetInterface> accessors = new HashMap<>();
    private final HashMap<String, Integer> eventIds = new HashMap<>();
    private final HashMap<String, EventRoute> eventRoutes = new HashMap<>();
    /**
     * Fired-event flags indexed by event id. Accessors hold this array itself, so when it grows
     * each accessor must be handed the new array.
     */
    private boolean[] initStates = new boolean[64];

    /** Copies taken by {@link #freezeStates()}; null while not frozen. */
    private HashMap<Class<?>, StateObservable> frozenStateModels = null;

    public StateHandler(SettingsList settingsList) {
        this.settingsList = settingsList;
    }

    public SettingsList getSettingsList() {
        return settingsList;
    }

    /**
     * Returns the session's model of this class: a settings model comes from the settings list,
     * any other state model is created once. On first request the model is bound to this handler
     * and registered for its events.
     */
    @SuppressWarnings("unchecked")
    public <T extends StateObservable> T getStateModel(Class<T> stateClass) {
        StateObservable model;
        synchronized (this) {
            model = stateModels.get(stateClass);
            if (model != null) {
                return (T) model;
            }
            if (Settings.class.isAssignableFrom(stateClass)) {
                // The settings model is the very one in the settings list, so edits made in the
                // session are what gets parceled and frozen.
                model = settingsList.getSettingsModel((Class<? extends Settings>) stateClass);
            } else {
                try {
                    model = stateClass.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Can not create state " + stateClass, e);
                }
            }
            // Bound before it is stored, so any model found in the map is already bound.
            model.bindStateHandler(this);
            stateModels.put(stateClass, model);
        }
        registerEventListener(model);
        return (T) model;
    }

    public <T extends Settings> T getSettingsModel(Class<T> settingsClass) {
        return getStateModel(settingsClass);
    }

    /**
     * Adds the object to the accessor of its exact class; a class without an accessor receives no
     * events.
     */
    public void registerEventListener(Object object) {
        Class<?> accessorClass = $EventAccessorMap.classAccessorsMap.get(object.getClass());
        if (accessorClass == null) {
            // An object whose class has no generated accessor is ignored without error.
            return;
        }
        EventSetInterface accessor;
        synchronized (this) {
            accessor = accessors.get(accessorClass);
            if (accessor == null) {
                try {
                    accessor = (EventSetInterface) accessorClass.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Can not create event accessor " + accessorClass, e);
                }
                // Give ids to the events the accessor listens to before it gets the flags, so its
                // replay lookups never need more flags than it holds.
                for (Class<?> eventInterface : accessorClass.getInterfaces()) {
                    String name = eventInterface.getName();
                    if (name.startsWith(EVENT_CALL_PREFIX)) {
                        name = name.substring(EVENT_CALL_PREFIX.length());
                        // Both variants map to one id: $EventCall_TransformSettings_ROTATION and
                        // $EventCall_TransformSettings_ROTATION_MainThread both give the id of
                        // TransformSettings_ROTATION.
                        findId(name.endsWith(MAIN_THREAD_SUFFIX)
                                ? name.substring(0, name.length() - MAIN_THREAD_SUFFIX.length())
                                : name);
                    }
                }
                accessor.setHandler(this, initStates);
                accessors.put(accessorClass, accessor);
            }
        }
        // Added outside the lock; objects of the same class share one accessor.
        accessor.add(object);
    }

    /**
     * @return the id of this event name, the same for the handler's lifetime: its index into the
     * fired-event flags that the accessors get.
     */
    public synchronized int findId(String eventName) {
        Integer id = eventIds.get(eventName);
        if (id == null) {
            // Ids are dense in order of first request: 0, 1, 2 and so on. The 65th name gets id 64
            // and doubles the flags from 64 to 128.
            id = eventIds.size();
            eventIds.put(eventName, id);
            if (id >= initStates.length) {
                // copyOf keeps the flags already set; the new slots start false.
                initStates = Arrays.copyOf(initStates, initStates.length * 2);
                for (EventSetInterface accessor : accessors.values()) {
                    // Each accessor still holds the old array, so it gets the new one here.
                    accessor.setHandler(this, initStates);
                }
            }
        }
        return id;
    }

    /**
     * Marks the event as fired and runs it on every accessor listening to it: the plain handlers
     * on the calling thread, the main-thread ones posted to the main thread.
     *
     * @param eventName {@code <ModelClassName>_<CONSTANT>}
     */
    @SuppressWarnings("unchecked")
    public void dispatchEvent(String eventName) {
        final EventRoute route;
        final EventRoute mainRoute;
        ArrayList<EventSetInterface> listeners;
        synchronized (this) {
            // The flag is set before any listener runs.
            initStates[findId(eventName)] = true;
            route = findRoute(eventName);
            mainRoute = findRoute(eventName + MAIN_THREAD_SUFFIX);
            // The accessors are copied under the lock and called outside it, so one added during
            // this dispatch is not called for this event.
            listeners = new ArrayList<>(accessors.values());
        }
        for (final EventSetInterface accessor : listeners) {
            // Only accessors that implement the generated interface for this event are called.
            if (route != null && route.callInterface.isInstance(accessor)) {
                route.call.call((Iterable<Object>) accessor);
            }
            if (mainRoute != null && mainRoute.callInterface.isInstance(accessor)) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        mainRoute.call.call((Iterable<Object>) accessor);
                    }
                });
            }
        }
    }

    /**
     * @return the {@code $EventCall_<name>} interface with its CALL_INTERFACE, or null if no such
     * interface exists (nothing listens to that event); looked up once per name.
     */
    private EventRoute findRoute(String name) {
        // containsKey rather than a null check from get, because a name without an interface is
        // cached as null and must not repeat the Class.forName lookup.
        if (eventRoutes.containsKey(name)) {
            return eventRoutes.get(name);
        }
        EventRoute route = null;
        try {
            Class<?> callInterface = Class.forName(EVENT_CALL_PREFIX + name, true, StateHandler.class.getClassLoader());
            // CALL_INTERFACE is a static field of the generated interface, hence get(null).
            route = new EventRoute(callInterface, (EventCall) callInterface.getField("CALL_INTERFACE").get(null));
        } catch (ClassNotFoundException ignored) {
            // No generated interface: no accessor handles this event.
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        eventRoutes.put(name, route);
        return route;
    }

    /**
     * Copies every settings model as it is now; until {@link #unfreezeStates()},
     * {@link #getFrozenStateModel(Class)} returns these copies, so a running export is not
     * affected by later edits.
     */
    public void freezeStates() {
        HashMap<Class<?>, StateObservable> frozen = new HashMap<>();
        // Only models created so far are copied; a settings class never requested is not frozen,
        // and getFrozenStateModel hands out its live model.
        for (Settings model : settingsList.getModels()) {
            Parcel parcel = Parcel.obtain();
            try {
                // The parcel round trip copies only what writeToParcel writes and the Parcel
                // constructor reads, so a LayerListSettings copy has no layers. Copies are never
                // bound: their events go nowhere and their hasChanges is false.
                parcel.writeParcelable(model, 0);
                parcel.setDataPosition(0);
                Settings copy = parcel.readParcelable(model.getClass().getClassLoader());
                frozen.put(model.getClass(), copy);
            } finally {
                parcel.recycle();
            }
        }
        // The copies are made outside the lock; only the swap is synchronized.
        synchronized (this) {
            frozenStateModels = frozen;
        }
    }

    /**
     * @return while frozen, the copy of the model taken by {@link #freezeStates()}; otherwise, and
     * for models that were not copied, the live model.
     */
    @SuppressWarnings("unchecked")
    public <T extends StateObservable> T getFrozenStateModel(Class<T> stateClass) {
        synchronized (this) {
            if (frozenStateModels != null && frozenStateModels.containsKey(stateClass)) {
                return (T) frozenStateModels.get(stateClass);
            }
        }
        // Outside the lock; getStateModel synchronizes on its own.
        return getStateModel(stateClass);
    }

    public synchronized void unfreezeStates() {
        frozenStateModels = null;
    }

    private static final class EventRoute {
        final Class<?> callInterface;
        final EventCall call;

        EventRoute(Class<?> callInterface, EventCall call) {
            this.callInterface = callInterface;
            this.call = call;
        }
    }
}
