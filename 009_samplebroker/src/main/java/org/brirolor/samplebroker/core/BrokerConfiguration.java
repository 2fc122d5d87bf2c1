package org.brirolor.samplebroker.core;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * The broker's Spring configuration: its own services and the host
 * library's repositories.
 */
@Configuration
@ComponentScan({"org.brirolor.samplebroker", "org.brirolor.common"})
public class BrokerConfiguration
{
}
