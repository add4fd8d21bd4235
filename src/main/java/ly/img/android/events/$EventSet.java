/*
 * Serves as the base for event sets: a WeakCallSet of listeners that also keeps a StateHandler and
 * gives subclasses lazily cached access to eight state models. setHandler must run before findId
 * or any getter, since each of them dereferences the stored handler and would throw
 * NullPointerException while it is unset.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.EditorLoadSettings;
import ly.img.android.pesdk.backend.model.state.EditorSaveSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.WeakCallSet;

public abstract class $EventSet extends WeakCallSet<Object> implements EventSetInterface {

    private StateHandler handler;
    /**
     * Stored by setHandler exactly as passed, for subclasses; this class never reads it.
     */
    protected boolean[] initStates;

    @Override
    public void setHandler(StateHandler handler, boolean[] initStates) {
        this.handler = handler;
        this.initStates = initStates;
    }

    /**
     * The name-to-id lookup is left entirely to the handler.
     */
    protected int findId(String stateName) {
        return this.handler.findId(stateName);
    }

    /**
     * Every getter below follows the same pattern: ask the handler on first use and cache the
     * answer; a null answer is not cached, so the handler is asked again on the next call.
     */
    private EditorShowState EditorShowState = null;
    protected EditorShowState getEditorShowState() {
        if(EditorShowState == null) {
            EditorShowState = handler.getStateModel(EditorShowState.class);
        }
        return EditorShowState;
    }

    private ProgressState ProgressState = null;
    protected ProgressState getProgressState() {
        if(ProgressState == null) {
            ProgressState = handler.getStateModel(ProgressState.class);
        }
        return ProgressState;
    }

    private HistoryState HistoryState = null;
    protected HistoryState getHistoryState() {
        if(HistoryState == null) {
            HistoryState = handler.getStateModel(HistoryState.class);
        }
        return HistoryState;
    }

    private EditorLoadSettings EditorLoadSettings = null;
    protected EditorLoadSettings getEditorLoadSettings() {
        if(EditorLoadSettings == null) {
            EditorLoadSettings = handler.getStateModel(EditorLoadSettings.class);
        }
        return EditorLoadSettings;
    }

    private AssetConfig AssetConfig = null;
    protected AssetConfig getAssetConfig() {
        if(AssetConfig == null) {
            AssetConfig = handler.getStateModel(AssetConfig.class);
        }
        return AssetConfig;
    }

    private EditorSaveSettings EditorSaveSettings = null;
    protected EditorSaveSettings getEditorSaveSettings() {
        if(EditorSaveSettings == null) {
            EditorSaveSettings = handler.getStateModel(EditorSaveSettings.class);
        }
        return EditorSaveSettings;
    }

    private LayerListSettings LayerListSettings = null;
    protected LayerListSettings getLayerListSettings() {
        if(LayerListSettings == null) {
            LayerListSettings = handler.getStateModel(LayerListSettings.class);
        }
        return LayerListSettings;
    }

    private TransformSettings TransformSettings = null;
    protected TransformSettings getTransformSettings() {
        if(TransformSettings == null) {
            TransformSettings = handler.getStateModel(TransformSettings.class);
        }
        return TransformSettings;
    }
}
