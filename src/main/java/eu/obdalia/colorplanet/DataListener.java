/*
 * Callback that receives the Data object when that data changes.
 */
package eu.obdalia.colorplanet;

import eu.obdalia.colorplanet.data.Data;

public interface DataListener {
	void onDataChanged(Data data);
}
