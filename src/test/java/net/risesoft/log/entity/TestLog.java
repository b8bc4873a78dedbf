/*
 * JPA entity mapped to table y9_test_log, with a String id as key and one message.
 */
package net.risesoft.log.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A log entity standing for the application's own.
 */
@Entity
@Table(name = "y9_test_log")
public class TestLog {

    @Id
    private String id;

    private String message;

    /**
     * No-argument constructor that JPA needs to build instances when it loads rows.
     */
    protected TestLog() {}

    public TestLog(String id, String message) {
        this.id = id;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

}
