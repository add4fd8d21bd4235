package ly.img.android.pesdk.backend.layer;

import ly.img.android.events.$EventSet;

/**
 * Event Accessor Class for the
 * {@link TransformUILayer}
 * This class provides access to all sent events; TransformUILayer handles none.
 */
@Deprecated
public class $TransformUILayer_EventAccessor extends $EventSet {

  @Override
  public synchronized void add(Object rawObject) {
    // Any object that is not a TransformUILayer fails here with ClassCastException before it is
    // added.
    final TransformUILayer object = (TransformUILayer) rawObject;
    super.add(object);
  }
}
