package ly.img.android.pesdk.backend.views;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.support.annotation.WorkerThread;
import android.util.AttributeSet;

import ly.img.android.opengl.GlTextureView;
import ly.img.android.opengl.canvas.GlObject;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.preview.GlLayerOperation;
import ly.img.android.pesdk.backend.operator.preview.GlLoadOperation;
import ly.img.android.pesdk.ui.activity.ImgLyContext;

/**
 * The editor's preview: draws the source image and the layers of its editor state with GL. It
 * must live in an {@link ImgLyContext} activity, whose StateHandler it renders.
 */
public class GlGround extends GlTextureView {
    private final EditorShowState showState;
    private final GlLoadOperation loadOperation = new GlLoadOperation();
    private final GlLayerOperation layerOperation = new GlLayerOperation();
    private volatile int stageWidth = 0;
    private volatile int stageHeight = 0;

    public GlGround(Context context) {
        this(context, null);
    }

    public GlGround(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any other context throws ClassCastException here, so the view can't be made outside an
        // ImgLyContext activity.
        StateHandler stateHandler = ((ImgLyContext) context).getStateHandler();
        showState = stateHandler.getStateModel(EditorShowState.class);

        // Frames are drawn on request: the operations ask for one when the preview changes.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // With this, flagAsDirty of either operation asks this view for a frame.
        loadOperation.setRenderView(this);
        layerOperation.setRenderView(this);
        loadOperation.bindStateHandler(stateHandler);
        layerOperation.bindStateHandler(stateHandler);

        // Each of the three is registered itself so that the events reach the view and both
        // operations.
        stateHandler.registerEventListener(this);
        stateHandler.registerEventListener(loadOperation);
        stateHandler.registerEventListener(layerOperation);
    }

    /**
     * The stage is as large as the view.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The stage size is in view px; the image rect that sizes the decode is taken from the
        // show state.
        showState.setStageSize(width, height);
    }

    /**
     * A new context knows none of the names made before: the GL objects forget them.
     */
    @WorkerThread
    @Override
    public void onSurfaceCreated() {
        // destroyGlContext makes every GlObject forget its names, so the operations set themselves
        // up again on the next frame.
        GlObject.destroyGlContext();
    }

    /**
     * The stage-sized objects of the operations are released and made anew at the new size.
     */
    @WorkerThread
    @Override
    public void onSurfaceChanged(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Only a real size change releases the objects; the same size again keeps the textures.
        if (width != stageWidth || height != stageHeight) {
            stageWidth = width;
            stageHeight = height;
            GlObject.destroyGlContext();
        }
    }

    /**
     * Draws the source image through the load operation, then the image and layers through the
     * layer operation to the screen. Nothing but the cleared stage shows while no image is loaded.
     */
    @WorkerThread
    @Override
    public void onDrawFrame() {
        // Cleared to transparent, so the stage stays empty while no image is ready.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GlTexture image = loadOperation.render(null, stageWidth, stageHeight);
        // The layer operation runs only with an image, so its parent texture is never null.
        if (image != null) {
            layerOperation.render(image, stageWidth, stageHeight);
        }
    }
}
