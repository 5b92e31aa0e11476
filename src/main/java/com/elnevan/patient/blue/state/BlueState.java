/*
 * Applies an event to a state: a name with no transition from this state is ignored; otherwise the
 * transition is taken and the machine's handler with the same name runs.
 */
package com.elnevan.patient.blue.state;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BlueState extends State<BlueEvent, BlueState>{

	public BlueState(String stateName) {
		super(stateName);
	}

	@Override
	public void onChange(BlueStateMachine machine, BlueEvent event) {
	     boolean status=transMap.containsKey(event.getEventName());
	     if(status){
	    	 BlueState s = transMap.get(event.getEventName());
	    	 
	    	try {
				// The lookup comes before onAction, so an event without a handler method leaves
				// the state unchanged; the handler then sees curV and preV already moved.
				Method m= BlueStateMachine.class.getDeclaredMethod(event.getEventName(),BlueEvent.class);
				m.setAccessible(true);
				machine.onAction(s);
				m.invoke(machine,event);
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
	     }
	}
}
