/*
 * Keeps one shared, ordered list of enabled IgmeMap objects and tells registered
 * IBindableCollection listeners about changes to it. getInstance creates the single instance on
 * first use. pushMap, removeMap, forwardMap, backwardMap and changeOpacity change the list first
 * and then notify the listeners in the order they were added. forwardMap moves a map one place
 * toward index 0, and backwardMap moves it one place toward the end.
 */
package es.telterex.objects;

import java.util.ArrayList;

public class IgmeMapCollection {
	
	private static IgmeMapCollection instance;
	
	private ArrayList<IgmeMap> enabledMaps;
	
	/**
	 * Returns the live list; changing it directly skips listener notification.
	 */
	public ArrayList<IgmeMap> getEnabledMaps() {
		return enabledMaps;
	}

	private ArrayList<IBindableCollection> listeners;
	
	public static IgmeMapCollection getInstance()
	{
		if(instance == null) instance = new IgmeMapCollection(); 
		return instance;
	}
	
	private IgmeMapCollection()
	{
		enabledMaps = new ArrayList<IgmeMap>();
		this.listeners = new ArrayList<IBindableCollection>();
	}
	
	public void addListener(IBindableCollection listener)
	{
		this.listeners.add(listener);
	}
	
	public void removeListener(IBindableCollection listener)
	{
		this.listeners.remove(listener);
	}
	
	public void pushMap(IgmeMap newMap)
	{
		// Duplicates, as judged by equals(), are not added, and no listener is called for them.
		if(!enabledMaps.contains(newMap))
		{
			this.enabledMaps.add(newMap);
			for(IBindableCollection listener : listeners)
			{
				listener.onMapPushed(newMap);
			}
		}
	
	}
	
	public void removeMap(IgmeMap mapToRemove)
	{
		IgmeMap currentMap = null;
		for(IgmeMap addedMap : enabledMaps)
		{
			// Matches by comparing getCdMapa with == rather than by equals(), so a different
			// instance with the same code is found.
			if(addedMap.getCdMapa() == mapToRemove.getCdMapa()) 
			{
				currentMap = addedMap;
				break;
			}
		}
		// If no map matched, currentMap stays null and listeners receive onMapRemoved(null).
		this.enabledMaps.remove(currentMap);
		for(IBindableCollection listener : listeners)
		{
			listener.onMapRemoved(currentMap);
		}
		
	}
	
	public void forwardMap(IgmeMap mapToForward)
	{
		int currentMapIndex = enabledMaps.indexOf(mapToForward);
		// Index 0 (already first) and -1 (not listed) leave the list and listeners untouched.
		// Example: [A,B,C] with C gives index 2, and C is reinserted at 1, giving [A,C,B].
		if(currentMapIndex > 0 )
		{
			enabledMaps.remove(mapToForward);
			enabledMaps.add(currentMapIndex - 1, mapToForward);
			for(IBindableCollection listener : listeners)
			{
				listener.onMapForward(mapToForward);
			}
		}
	}
	
	public void backwardMap(IgmeMap mapToBackward)
	{
		int currentMapIndex = enabledMaps.indexOf(mapToBackward);
		// The last element is left in place. Example: [A,B,C] with A gives index 0, and A is
		// reinserted at 1, giving [B,A,C].
		if(currentMapIndex < enabledMaps.size() - 1 )
		{
			enabledMaps.remove(mapToBackward);
			enabledMaps.add(currentMapIndex + 1, mapToBackward);
			for(IBindableCollection listener : listeners)
			{
				listener.onMapBackward(mapToBackward);
			}
		}
	}
	
	/**
	 * The stored element is found by equals() and changed. Listeners receive the argument that was
	 * passed in. A map not in the list is ignored.
	 */
	public void changeOpacity(IgmeMap mapToChange, int newOpacityValue)
	{
		int currentMapIndex = enabledMaps.indexOf(mapToChange);
		if(currentMapIndex < 0) return;
		enabledMaps.get(currentMapIndex).setOpacity(newOpacityValue);
		for(IBindableCollection listener : listeners)
		{
			listener.onMapOpacityChanged(mapToChange);
		}

	}
	
	public void reset()
	{
		// Removing through removeMap rather than clearing the list makes each listener hear about
		// every map. Re-reading the size after each pass ends the loop once the list is empty.
		int size = enabledMaps.size();
		while(size > 0)
		{
			IgmeMap mapToRemove = enabledMaps.get(0);
			this.removeMap(mapToRemove);
			size = enabledMaps.size();
		}
	}

	/**
	 * Every callback runs after the list has already changed, so a listener reading getEnabledMaps
	 * sees the new contents.
	 */
	public static interface IBindableCollection
	{
		void onMapPushed(IgmeMap newMap);
		
		void onMapRemoved(IgmeMap removedMap);
		
		void onMapForward(IgmeMap forwardedMap);

		void onMapBackward(IgmeMap backwardedMap);
		
		void onMapOpacityChanged(IgmeMap map);

	}
}
