/*
 * Boots Spring from auto-configuration alone and checks the ClickHouse wiring. One test writes
 * through the JPA repository and counts the rows through the ClickHouse JdbcTemplate. The other
 * checks the pool bean's settings and that it is the only DataSource.
 */
package y9.autoConfiguration.jpa;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.druid.pool.DruidDataSource;

import java.util.Arrays;
import javax.sql.DataSource;

import net.risesoft.log.entity.TestLog;
import net.risesoft.log.repository.TestLogRepository;
import net.risesoft.y9.Y9Context;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Loads the configuration only through its registration, as an application that depends on the jar
 * does, against the ClickHouse server that .ci/run starts.
 */
@SpringBootTest
class JpaClickhouseConfigurationTest {

    /**
     * Empty boot class, so that every bean comes from auto-configuration.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Application {}

    @Autowired
    private ApplicationContext context;

    @Autowired
    @Qualifier("jdbcTemplate4Clickhouse")
    private JdbcTemplate jdbcTemplate4Clickhouse;

    @Autowired
    private TestLogRepository testLogRepository;

    @Test
    void logRepositoriesWriteToAndReadFromClickhouse() {
        // Recreating the table on each run means the count below sees only the two rows saved
        // here.
        jdbcTemplate4Clickhouse.execute("DROP TABLE IF EXISTS y9_test_log");
        jdbcTemplate4Clickhouse.execute("CREATE TABLE y9_test_log (id String, message String) ENGINE = Memory");

        testLogRepository.saveAll(Arrays.asList(new TestLog("a", "login"), new TestLog("b", "logout")));

        // Counting through JdbcTemplate, not the repository, shows that both reach the same
        // ClickHouse table.
        assertThat(jdbcTemplate4Clickhouse.queryForObject("SELECT count() FROM y9_test_log", Long.class)).isEqualTo(2);
        assertThat(testLogRepository.findById("b")).get().extracting(TestLog::getMessage).isEqualTo("logout");
    }

    @Test
    void thePoolIsThisConfigurationsAndTheOnlyDataSource() {
        DruidDataSource pool = context.getBean("y9ClickhouseDS", DruidDataSource.class);

        assertThat(pool.getUrl()).isEqualTo("jdbc:clickhouse://127.0.0.1:8123/default?compress=false");
        assertThat(pool.getMaxActive()).isEqualTo(3);
        // Fails if any other DataSource bean exists, such as a default one.
        assertThat(context.getBeansOfType(DataSource.class)).containsOnlyKeys("y9ClickhouseDS");
        // Passes only if Spring created the Y9Context bean and gave it this test's context.
        assertThat(Y9Context.getApplicationContext()).isSameAs(context);
    }

}
