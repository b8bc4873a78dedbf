/*
 * Spring Data JPA repository giving CRUD access to TestLog rows by their String id.
 */
package net.risesoft.log.repository;

import net.risesoft.log.entity.TestLog;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TestLogRepository extends JpaRepository<TestLog, String> {}
