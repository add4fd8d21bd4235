package ly.img.android.pesdk.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks the {@code Event} enum of a state model: each constant is dispatched as the event
 * {@code <ModelClassName>_<CONSTANT>}, which the generated event wiring listens for.
 */
@Target(ElementType.TYPE)
public @interface StateEvents {
}
