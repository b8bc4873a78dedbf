/*
 * Stores the ApplicationContext that Spring passes to this bean in a static field, which static
 * code reads through the getter.
 */
package net.risesoft.y9;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Holds the application's context, as Spring hands it to this bean.
 */
public class Y9Context implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    /**
     * Returns null until Spring has called the setter.
     */
    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        Y9Context.applicationContext = applicationContext;
    }

}
