/*
 * Builds a separate JPA stack for a ClickHouse database: a Druid pool bound from the
 * spring.datasource.druid.clickhouse properties, an entity manager factory over it that scans
 * net.risesoft.log.entity, a JPA transaction manager on that factory, and a JdbcTemplate on the
 * same pool. Repositories under net.risesoft.log.repository reach this factory and transaction
 * manager by bean name, so the names in @EnableJpaRepositories must match the bean method names.
 * The pool, template and Y9Context beans are created only when no such bean is already defined.
 */
package y9.autoConfiguration.jpa;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceAutoConfigure;
import com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceBuilder;

import javax.persistence.EntityManagerFactory;

import net.risesoft.y9.Y9Context;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.orm.jpa.JpaProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.JpaVendorAdapter;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@AutoConfigureBefore(value = DruidDataSourceAutoConfigure.class)
@EnableConfigurationProperties(JpaProperties.class)
@EnableTransactionManagement(proxyTargetClass = true, mode = AdviceMode.ASPECTJ)
@EnableJpaRepositories(
        basePackages = { "net.risesoft.log.repository" },
        includeFilters = {
                @ComponentScan.Filter(classes = JpaRepository.class, type = FilterType.ASSIGNABLE_TYPE)
        },
        entityManagerFactoryRef = "rsClickhouseEntityManagerFactory",
        transactionManagerRef = "rsClickhouseTransactionManager")
public class JpaClickhouseConfiguration {

    // Holds the spring.jpa.properties map that is copied into the ClickHouse entity manager
    // factory.
    @Autowired
    private JpaProperties jpaProperties;

    @Bean
    @ConditionalOnMissingBean
    public JpaVendorAdapter jpaVendorAdapter() {
        return new HibernateJpaVendorAdapter();
    }

    @ConfigurationProperties(prefix = "spring.datasource.druid.clickhouse")
    @Bean(name = "y9ClickhouseDS")
    @ConditionalOnMissingBean(name = "y9ClickhouseDS")
    public DruidDataSource y9ClickhouseDS() {
        // The builder returns an unconfigured pool; the @ConfigurationProperties on this method
        // then binds the prefixed settings, such as url and username, onto it.
        return DruidDataSourceBuilder.create().build();
    }

    @Bean
    public LocalContainerEntityManagerFactoryBean rsClickhouseEntityManagerFactory(
            @Qualifier("y9ClickhouseDS") DruidDataSource y9ClickhouseDS) {
        LocalContainerEntityManagerFactoryBean em = new LocalContainerEntityManagerFactoryBean();
        // A distinct unit name keeps this factory apart from any other persistence unit in the
        // context.
        em.setPersistenceUnitName("y9Clickhouse");
        em.setDataSource(y9ClickhouseDS);
        em.setJpaVendorAdapter(jpaVendorAdapter());
        em.setPackagesToScan("net.risesoft.log.entity");
        // These are the shared spring.jpa properties, so there is no ClickHouse-only override
        // here.
        em.setJpaPropertyMap(jpaProperties.getProperties());
        return em;
    }

    @Bean
    public PlatformTransactionManager rsClickhouseTransactionManager(
            @Qualifier("rsClickhouseEntityManagerFactory") EntityManagerFactory emf) {
        JpaTransactionManager transactionManager = new JpaTransactionManager();
        // The qualifier picks the EntityManagerFactory produced by the factory bean above by its
        // bean name.
        transactionManager.setEntityManagerFactory(emf);
        return transactionManager;
    }

    @Bean(name = "jdbcTemplate4Clickhouse")
    @ConditionalOnMissingBean(name = "jdbcTemplate4Clickhouse")
    public JdbcTemplate jdbcTemplate4Clickhouse(@Qualifier("y9ClickhouseDS") DruidDataSource y9ClickhouseDS) {
        // Uses the same pool as JPA, so plain SQL runs against the same ClickHouse connection
        // settings.
        return new JdbcTemplate(y9ClickhouseDS);
    }

    @ConditionalOnMissingBean(Y9Context.class)
    @Bean
    public Y9Context y9Context() {
        // Fallback so that a Y9Context exists when no other configuration defines one.
        return new Y9Context();
    }

}
