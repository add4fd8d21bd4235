/*
 * Keeps one lookup table per data type and carries the tables through a Parcel. Each table is
 * keyed by asset and stored in a sparse array under the DataType's integer id. setDataConfig
 * installs a whole table for an id, and getDataConfig reads one entry back, cast to the DataType's
 * type parameter.
 */
package ly.img.android.pesdk.linker;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.HashMap;

import ly.img.android.pesdk.backend.model.config.AbstractAsset;

public class UIDataMap<Data> implements Parcelable {

	private SparseArray<HashMap<Data, Object>> tables = new SparseArray<>();

	@SuppressWarnings("unchecked")
	public <Type> Type getDataConfig (DataType<Type> dataType, AbstractAsset config) {
		// No table stored for this type id gives no data, as a key missing from a table does.
		HashMap<Data, Object> table = tables.get(dataType.getTypeId());

		Object data = table != null ? table.get(config) : null;

		return (Type) data;
	}

	public void setDataConfig (DataType<?> dataType, HashMap<Data, Object> table) {
		// Replaces any table already held under the same id.
		tables.put(dataType.getTypeId(), table);
	}

	@Override
	public int describeContents () {
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) {
		dest.writeSparseArray(tables);
	}

	public UIDataMap () {
	}

	protected UIDataMap (Parcel in) {
		// Reads back the sparse array that writeToParcel wrote.
		tables = in.readSparseArray(HashMap.class.getClassLoader());
	}

	public interface DataType<Type> {
		int getTypeId ();
	}

	public static final Parcelable.Creator<UIDataMap> CREATOR = new Parcelable.Creator<UIDataMap>() {
		@Override
		public UIDataMap createFromParcel (Parcel source) {
			return new UIDataMap(source);
		}

		@Override
		public UIDataMap[] newArray (int size) {
			return new UIDataMap[size];
		}
	};
}
