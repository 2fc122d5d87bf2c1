/*
 * Stand-in for the host library's XMLMessageConverter: the message converter bean. 012's
 * production and storage services autowire it and call none of its members, so it has none.
 */
package org.brirolor.common;

import org.springframework.stereotype.Service;

@Service
public class XMLMessageConverter
{
}
