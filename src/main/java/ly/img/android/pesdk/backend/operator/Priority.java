package ly.img.android.pesdk.backend.operator;

/**
 * The default priority table of the export {@link ly.img.android.pesdk.backend.operator.export.Operator}:
 * the export operations in chain order, the first one rendering on the source image.
 */
public enum Priority {
    /**
     * The order of the constants is the chain order.
     */
    TRANSFORM_OPERATION
}
