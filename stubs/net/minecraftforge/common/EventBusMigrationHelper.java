// Stand-in for Forge's EventBusMigrationHelper (Forge is served by no registry here): registers
// each @SubscribeEvent method of an object on the bus of the event type it takes.
package net.minecraftforge.common;

import java.lang.reflect.Method;

import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;

public enum EventBusMigrationHelper {
    INSTANCE;

    @SuppressWarnings("unchecked")
    public void register(Object listener) {
        for (Method method : listener.getClass().getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)) {
                continue;
            }
            try {
                EventBus<Object> bus = (EventBus<Object>) method.getParameterTypes()[0].getField("BUS").get(null);
                bus.addListener(event -> {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No event bus for " + method, e);
            }
        }
    }
}
