package com.xj.prirofen.sdk;

public interface IPriroFenEventListener {
	/**
	 * <p>
	 * This method will be called at AxisEvent you register & monitor
	 * </p>
	 * 
	 * @param event
	 */
	void onPrirofenAxisEvent(AxisEvent event);

	/**
	 * <p>
	 * This method will be called at ButtonEvent you register & monitor
	 * </p>
	 * 
	 * @param event
	 */
	void onPrirofenButtonEvent(ButtonEvent event);
	
	
	void onPrirofenCompositeButtonEvent(CompositeButtonEvent event);
	
	void onPrirofenStateEvent(String str);
}
