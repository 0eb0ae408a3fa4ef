/*
 * Callback that receives the DboEstacionamiento to select when the selection changes.
 */
package es.telterex.interfaces;

import es.telterex.database_objects.DboEstacionamiento;

public abstract interface IPoisSuperiorSelectionHandler
{
	abstract void onSelectedPoiChanged(DboEstacionamiento toSelect);
}
