/*
 * Holds one NDCMessageParserStrategy, fixed at construction, and passes each parameter map to it.
 * It returns whatever the strategy returns, including null for a rejected message.
 */
package com.dorrerio.monitoring.agent.registration.message.parser;

import com.dorrerio.monitoring.agent.registration.message.NDCResponseMessage;

import java.util.HashMap;

public class NDCMessageParserContext 
{
	private final NDCMessageParserStrategy strategy;

	public NDCMessageParserContext(NDCMessageParserStrategy strategy) 
	{
		this.strategy = strategy;
	}

	public NDCResponseMessage parseMessage(HashMap<String, String> parameterMap) 
	{   
		return strategy.parseMessage(parameterMap);
	}
}
