/*
 * Reads a JSON monitor configuration into a StringConfiguration, then turns a command's text
 * output into per-row models grouped under a built name. parseConfigFile must succeed before
 * getParsedData, getVecReplaceChar or getMetricCount run, because all of them read configObj.
 * Failures are logged, appended to the caller's errMsg builder and reported as false from parsing
 * or null from getParsedData. The configuration is shared state: getParsedData rewrites its skip
 * counts and, once per parsed configuration, replaces column-name keys with column numbers.
 */
package com.dorrerio.monitoring.generic_monitor;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class StringDataParser implements GenericDataParser, GenericMonitorConstants 
{
	private String className = "StringDataParser";
	/**
	 * Replaced on every parseConfigFile call and null before the first one, so the getters below
	 * fail until a configuration has been parsed.
	 */
	private StringConfiguration configObj = null;
	private CmonLog cmonLog;
	private StringBuilder errMsg;
	private GenericStandardConfiguration standConfig;
	/**
	 * Gates the one-time header lookup in getParsedData; parseConfigFile resets it because a fresh
	 * configuration holds name keys again.
	 */
	private boolean isFirstTime = true;
	private CmonUtils cmonUtils;

	@Override
	public void init(CmonLog cmonLog, CmonUtils cmonUtils, StringBuilder errMsg, GenericStandardConfiguration standConfig){
		this.cmonLog = cmonLog;
		this.errMsg = errMsg;
		this.standConfig = standConfig;
		this.cmonUtils = cmonUtils;
  }
  
	@SuppressWarnings("unchecked")
	@Override
	public boolean parseConfigFile(String jsonString){
		configObj = new StringConfiguration();
		isFirstTime = true;
		try
		{
			JSONObject jsonObj = (JSONObject) (new JSONParser().parse(jsonString));
			
			//Input
			if(jsonObj.get("input") == null)
			{
        cmonLog.errorLog(className, "parseConfigFile", "", "", "Input is not configured. JSON = "+jsonObj);
        errMsg.append("parseConfigFile : Input is not configured. JSON = "+jsonObj);
				return false;
			}
			
			JSONObject inputObj = (JSONObject)jsonObj.get("input");
			
			// An action string already set in standConfig wins, and the JSON value only fills it
			// when absent, so this fails only when both sources lack one.
			if(standConfig.getActionString() == null && inputObj.get("actionStr") == null)
			{
        cmonLog.errorLog(className, "parseConfigFile", "", "", "Action String is not configured. JSON = "+jsonObj+", Action String can be configure by using monitor argument -A/--actionStr");
        errMsg.append("parseConfigFile : Action String is not configured. JSON = "+jsonObj + ", Action String can be configure by using monitor argument -A/--actionStr");
				return false;
			}
			
			if(standConfig.getActionString() == null && inputObj.get("actionStr") != null)
			  standConfig.setActionString(inputObj.get("actionStr").toString());
			
			if(inputObj.get("isScript") != null)
				standConfig.setScript(Boolean.parseBoolean(inputObj.get("isScript").toString()));
		
			//Output
			if(jsonObj.get("output") == null)
			{
        cmonLog.errorLog(className, "parseConfigFile", "", "", "Output is not configured. JSON = "+jsonObj);
        errMsg.append("parseConfigFile : Output is not configured. JSON = "+jsonObj);
				return false;
			}
			
			JSONObject outputObj = (JSONObject)jsonObj.get("output");
			
			// The delimiter is later passed to String.split, so it is treated as a regular
			// expression.
			if(outputObj.get("delimiter") != null)
				configObj.setDelimiter(outputObj.get("delimiter").toString());
			
			if(outputObj.get("skipline") != null)
			{
				JSONObject skipLineObj = (JSONObject)outputObj.get("skipline");
				if(cmonLog.debugLevel > CmonLog.INFO)
				  cmonLog.debugLogAlways(className, "parseConfigFile", "", "", "Skipline Json = "+skipLineObj);
				
				// Skip counts are parsed as bytes, so a value above 127 throws and the whole parse
				// returns false.
				if(skipLineObj.get("top") != null)
				  configObj.setTopSkipLine(Byte.parseByte(skipLineObj.get("top").toString()));
				
				if(skipLineObj.get("bottom") != null)
				  configObj.setBottomSkipLine(Byte.parseByte(skipLineObj.get("bottom").toString()));
				
				// A command whose first output line overrides the top skip count on every
				// getParsedData call.
				if(skipLineObj.get("topActionStr") != null)
				  configObj.setTopSkipLineActionStr(skipLineObj.get("topActionStr").toString());
				
				if(skipLineObj.get("bottomActionStr") != null)
				  configObj.setBottomSkipLineActionStr(skipLineObj.get("bottomActionStr").toString());
			}
			
			if(outputObj.get("vecConf") != null)
			{
				JSONObject vecObj = (JSONObject)outputObj.get("vecConf");
				if(cmonLog.debugLevel > CmonLog.INFO)
				  cmonLog.debugLogAlways(className, "parseConfigFile", "", "", "Vector Configuration = "+vecObj);
			
				if(vecObj.get("repl") != null)
				  configObj.setVecReplaceChar(vecObj.get("repl").toString());
				
				if(vecObj.get("header") != null)
				  configObj.setHeaderLine(Integer.parseInt(vecObj.get("header").toString()));
				
				if(vecObj.get("vectors") != null)
				{
					// Entries are kept in array order, which is the order their values are joined
					// into the row name.
					JSONArray vecArr = (JSONArray)vecObj.get("vectors");

					VectorConfiguration vectorConfObj;
					ArrayList vecList = new ArrayList();

					for(Iterator vecItr = vecArr.iterator(); vecItr.hasNext();)
					{
						vecObj = (JSONObject)vecItr.next();

						vectorConfObj = new VectorConfiguration();

						if(vecObj.get("sep") != null)
						  vectorConfObj.setSeparator(Byte.parseByte(vecObj.get("sep").toString()));

						if(vecObj.get("metadata") != null)
						  vectorConfObj.setMetadata(vecObj.get("metadata").toString());

						if(vecObj.get("key") != null)
						  vectorConfObj.setKey(vecObj.get("key").toString());

						if(vecObj.get("defVal") != null)
						  vectorConfObj.setDefaultValue(vecObj.get("defVal").toString());

						if(vecObj.get("filter") != null)
						{
							// A filter needs both "type" and "val"; if either is missing, toString
							// on null throws and parsing fails.
							JSONObject filterObj = (JSONObject)vecObj.get("filter");
							vectorConfObj.setFilterType(filterObj.get("type").toString());
							vectorConfObj.setFilterValue(filterObj.get("val").toString());
						}

						vecList.add(vectorConfObj);
					}
					
					configObj.setVecConfigList(vecList);
				}
			}
			else
			  cmonLog.debugLogAlways(className, "parseConfigFile", "", "", "Vector Configuration is not present so marking it as Custom Monitor.");

			if(outputObj.get("metricConf") == null)
			{
        cmonLog.errorLog(className, "parseConfigFile", "", "", "Metric Configuration is not present.");
        errMsg.append("parseConfigFile : Metric Configuration is not present.");
				return false;
			}
			
			JSONArray metricArr = (JSONArray)outputObj.get("metricConf");
			if(cmonLog.debugLevel > CmonLog.INFO)
			  cmonLog.debugLogAlways(className, "parseConfigFile", "", "", "Metric Configuration = "+metricArr);
			
			MetricConfiguration metricConfigObj;
			ArrayList metricList = new ArrayList();
			
			JSONObject formulaObj;

			for(Iterator metricItr = metricArr.iterator(); metricItr.hasNext();)
			{
				// The outputObj variable is reused for each metric entry; the output section
				// itself is no longer needed here.
				outputObj = (JSONObject)metricItr.next();

				metricConfigObj = new MetricConfiguration();

				if(outputObj.get("name") != null)
				  metricConfigObj.setMetricName(outputObj.get("name").toString());

				if(outputObj.get("key") != null)
				  metricConfigObj.setKey(outputObj.get("key").toString());

				if(outputObj.get("defVal") != null)
				  metricConfigObj.setDefaultValue(Double.parseDouble(outputObj.get("defVal").toString()));

				if(outputObj.get("formula") != null)
				{
					formulaObj = (JSONObject)outputObj.get("formula");
					if(formulaObj.get("opt") != null)
					{
						metricConfigObj.setFormulaOpt(formulaObj.get("opt").toString());
					}

					if(formulaObj.get("val") != null)
					{
						metricConfigObj.setFormulaValue(Double.parseDouble(formulaObj.get("val").toString()));
					}
				}
				
				if(outputObj.get("pattern") != null)
				  metricConfigObj.setPatternMap((HashMap)outputObj.get("pattern"));
			
				metricList.add(metricConfigObj);
			}
			
			configObj.setMetricConfigList(metricList);
		}
		catch(Exception e)
		{
      cmonLog.stackTraceLog(className, "parseConfigFile", "", "", "Exception occured.", e);
      errMsg.append("parseConfigFile : Exception occured. "+e);
			return false;
		}
		
		return true;
	}

	@Override
	public LinkedHashMap<String, Model> getParsedData(String response){
		LinkedHashMap<String, Model> hashMap = new LinkedHashMap<String, Model>();

		try{
		  String result;
		  // Skip counts are recomputed from the commands on each call, so they track output whose
		  // length changes between runs.
		  if(configObj.getTopSkipLineActionStr() != null)
		  {
		    result = cmonUtils.getRunCommandOutput(configObj.getTopSkipLineActionStr(), standConfig.getSession());
		    configObj.setTopSkipLine(Byte.parseByte(result.split("\n")[0]));
		    if(cmonLog.debugLevel > CmonLog.INFO)
		      cmonLog.debugLogAlways(className, "getParsedData", "", "", "Set top skip line = "+configObj.getTopSkipLine());
		  }
		  
		  if(configObj.getBottomSkipLineActionStr() != null)
		  {
		    result = cmonUtils.getRunCommandOutput(configObj.getBottomSkipLineActionStr(), standConfig.getSession());
		    configObj.setBottomSkipLine(Byte.parseByte(result.split("\n")[0]));
		    if(cmonLog.debugLevel > CmonLog.INFO)
		      cmonLog.debugLogAlways(className, "getParsedData", "", "", "Set bottom skip line = "+configObj.getBottomSkipLine());
		  }
		  
			int cnt = 0;
			// String.split drops trailing empty strings, so trailing blank lines do not count
			// toward linesLen.
			String []lines = response.split("\n");
			int linesLen = lines.length;

			StringDataModel graphModel;
			// Runs once per parsed configuration, only for output type 2 with a 1-based header line set. Column
			// names in vector and metric keys become 1-based column indexes, e.g. header "name cpu
			// mem" turns key "cpu" into "2". Keys that match no header keep their name.
			if (isFirstTime == true && standConfig.getOutputType() == 2 && configObj.getHeaderLine() > 0) {
				// The header line number is 1-based and counts raw lines, skipped ones included.
				String[] headers = lines[configObj.getHeaderLine()-1].trim().split(configObj.getDelimiter());
				cmonLog.debugLogAlways(className, "getParsedData", "", "", "Before evaluting index, VectorConfiguration = "+configObj.getVecConfigList()+", Metric Configuration = "+configObj.getMetricConfigList());
				
        for (int cnt1 = 0; cnt1 < headers.length; cnt1++) {
      	  if (configObj.getVecConfigList() != null) {
      		  for (VectorConfiguration vecObj : configObj.getVecConfigList()) {
      			  if (vecObj.getKey().equalsIgnoreCase(headers[cnt1])) {
      				  vecObj.setKey((cnt1+1)+"");
      				  break;
      			  }
      		  }
        	}
      	  
      	  for (MetricConfiguration metricObj : configObj.getMetricConfigList()) {
      		  if (metricObj.getKey().equalsIgnoreCase(headers[cnt1])) {
      			  metricObj.setKey((cnt1+1)+"");
      			  break;
      		  }
      	  }
				}
        
        cmonLog.debugLogAlways(className, "getParsedData", "", "", "After evaluting index, VectorConfiguration = "+configObj.getVecConfigList()+", Metric Configuration = "+configObj.getMetricConfigList());
        isFirstTime = false;
      }

			for (String str : lines){
				cnt++;

				// Rows are numbered from 1. With 10 lines, top 1 and bottom 2: row 1 is skipped,
				// rows 9 and 10 are skipped since 10 - 2 = 8 < 9, and rows 2 to 8 are processed.
				if(cnt <= configObj.getTopSkipLine() || (linesLen - configObj.getBottomSkipLine()) < cnt)
					continue;
				
				String[] tokens = str.trim().split(configObj.getDelimiter());

				//relative path name preparation
				StringBuilder vecName = new StringBuilder();

				// Builds a prefix such as "tier>server>"; the vector values are appended after it.
				if(standConfig.getTier() != null)
					vecName.append(standConfig.getTier()).append(">");

				if(standConfig.getServer() != null)
					vecName.append(standConfig.getServer()).append(">");

				if(configObj.getVecConfigList() != null && configObj.getVecConfigList().size() > 0)
				{
					StringBuilder vectors = new StringBuilder();
	
					String value;
					boolean vecFilterStatus = false;
					VectorConfiguration vectorConfig;
					for(int cnt1 = 0; cnt1 < configObj.getVecConfigList().size(); cnt1++)
					{
						vectorConfig = (VectorConfiguration)configObj.getVecConfigList().get(cnt1);
						
						value = "";
	
						try {
							// Keys are 1-based column numbers. A non-numeric key, or a column
							// beyond the row's tokens, is logged and leaves the value empty.
							value = tokens[Integer.parseInt(vectorConfig.getKey())-1];
						}
						catch (Exception e) {
		          cmonLog.errorLog(className, "getParsedData", "", "", "Error to get vector value from configured key = "+vectorConfig.getKey() + ", metadata = "+vectorConfig.getMetadata());
						}
						
						// An empty value takes the default and is never filtered; the filter runs
						// only on a non-empty value with a filter type.
						if(value.equals("") || vectorConfig.getFilterType() == null)
	            value = (value.equals("")) ? vectorConfig.getDefaultValue() : value;
	          else
						{
							vecFilterStatus = getVecFilterStatus(value, vectorConfig.getFilterType(), vectorConfig.getFilterValue());
							if(vecFilterStatus)
							{
								// A filtered row clears the partial name, and the empty-length
								// check below then skips the row entirely.
								vectors.setLength(0);
								break;
							}
						}

						// The first value goes in without a separator; later values are preceded
						// by their own configured separator.
						if(cnt1 == 0)
							vectors.append(value);
						else
							vectors.append(vectorConfig.getSeparator()).append(value);
					}

					if(vectors.length() == 0)
						continue;

					vecName.append(vectors.toString());
				}

				if(vecName.length() == 0)
					vecName.append("custom_monitor");

				String vector = vecName.toString();

				// Rows that produce the same name share one model, so their values are added to it
				// together.
				if(hashMap.get(vector) == null)
					graphModel =  new StringDataModel(cmonLog);
				else
					graphModel = (StringDataModel)hashMap.get(vector);

				for(int cnt2 = 0; cnt2 < configObj.getMetricConfigList().size(); cnt2++)
				{
					MetricConfiguration metricConfig = (MetricConfiguration)configObj.getMetricConfigList().get(cnt2);

					String key = "";

					try{
						// A metric key that fails to resolve leaves an empty string, which is
						// still passed to addGraphValue.
						key = tokens[Integer.parseInt(metricConfig.getKey())-1];
					}
					catch (Exception e) {
				    cmonLog.errorLog(className, "getParsedData", "", "", "Error to get metric value from configured key = "+metricConfig.getKey()+ ", metric name = "+metricConfig.getMetricName() + ", Vector = "+vector);
					}

					graphModel.addGraphValue(metricConfig, key, vector);
					hashMap.put(vector, graphModel);
				}
			}
		}
		catch (Exception ex){
      cmonLog.stackTraceLog(className, "getParsedData", "", "", "Exception occured to parse response = "+response, ex);
      errMsg.append("getParsedData: Exception occured to parse response = "+response +", Exception = "+ex);
			return null;
		}

		return hashMap;
	}

	/**
	 * Returns true when the row should be dropped. Type "+" keeps only values that match some
	 * entry in expVal; any other type drops values that match one. For example, with type "+" and
	 * entries [a, b], a value matching neither returns true and the row is skipped.
	 */
	private boolean getVecFilterStatus(String value, String expression, String[] expVal)
	{
		if(expression.equals("+"))
		{
			for(String exp : expVal)
			{
				if(CmonUtils.stringMatch(value, exp))
					return false;
			}

			return true;
		}
		else
		{
			for(String exp : expVal)
			{
				if(CmonUtils.stringMatch(value, exp))
					return true;
			}

			return false;
		}
	}

	@Override
	public String getVecReplaceChar()
	{
		// Valid only after a successful parseConfigFile.
		return configObj.getVecReplaceChar();
	}

	@Override
	public int getMetricCount()
	{
		// Counts the configured metric entries, not the values parsed from any response.
		return configObj.getMetricConfigList().size();
	}

	@Override
	public boolean closeResources(){         
		return true;
	}
}
