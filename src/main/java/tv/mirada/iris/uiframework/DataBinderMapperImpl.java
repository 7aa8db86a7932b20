/*
 * Holds a static lookup from one layout resource id to binding index 1, filled once when the class
 * loads.
 */
package tv.mirada.iris.uiframework;

import android.util.SparseIntArray;

import unnamed.BindingMapper;

public class DataBinderMapperImpl extends BindingMapper {
  // Layout resource id -> internal binding index
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(2131558817, 1);
  }
}
