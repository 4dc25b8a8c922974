/*
 * Contract for the NDC response parsers: they take a message's key/value parameters and return a
 * typed response message; the parsers shown return null on failure.
 */
package com.dorrerio.monitoring.agent.registration.message.parser;

import com.dorrerio.monitoring.agent.registration.constants.NDCRequestParameters;
import com.dorrerio.monitoring.agent.registration.message.NDCResponseMessage;

import java.util.HashMap;

public interface NDCMessageParserStrategy extends NDCRequestParameters
{
	public NDCResponseMessage parseMessage(HashMap<String,String> parameterMap);
}
