/*
 * Gson-bound mirror of a monitor's JSON configuration, nested as Monitor, then Vectors, then a
 * Filter, a list of Path and Metrics. Metrics holds MetricPath entries, each with Attribute
 * entries that may carry a DataFromPattern list of Pattern rules. Most values arrive as Strings.
 * toGenericRestModel walks this tree from the top, one private converter per level, and builds the
 * matching GenericRestModel tree, parsing isPartOfHierarchy into a boolean and vectorRelation and
 * attribute type into ints on the way. Every converter returns null for a null input, and nothing
 * catches the NumberFormatException a non-numeric number string raises, so it escapes
 * toGenericRestModel.
 */
package com.dorrerio.monitoring.genericRestMonitor;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Root object Gson fills from the document; its only field holds the "Monitor" object, and it is
 * the entry point for toGenericRestModel.
 */
public class GenericRestModelJson {
    @SerializedName("Monitor")
    private Monitor monitor;

    public Monitor getMonitor() {
        return monitor;
    }

    public void setMonitor(Monitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public String toString() {
        return "GenericRestModelJson{" +
                "monitor=" + monitor +
                '}';
    }

    /**
     * Wrapper for the "vectors" object; it carries nothing else.
     */
    public static class Monitor {

        @SerializedName("vectors")
        private Vectors vectors;

        public Vectors getVectors() {
            return vectors;
        }

        public void setVectors(Vectors vectors) {
            this.vectors = vectors;
        }

        @Override
        public String toString() {
            return "Monitor{" +
                    "vectors=" + vectors +
                    '}';
        }


        /**
         * Vector configuration as read from JSON. Every scalar here is a String, and any number or
         * flag parsing is left to the converters below.
         */
        public static class Vectors {

            @SerializedName("type")
            private String type;

            @SerializedName("prefix")
            private String prefix;

            @SerializedName("separator")
            private String separator;

            /**
             * Null when the key is absent, which convertFilter passes on as a null model filter.
             */
            @SerializedName("filter")
            private Filter filter;

            /**
             * A missing array and an empty array both become null in the model, because
             * convertPaths treats them alike.
             */
            @SerializedName("path")
            private List<Path> path;

            @SerializedName("metrics")
            private Metrics metrics;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getPrefix() {
                return prefix;
            }

            public void setPrefix(String prefix) {
                this.prefix = prefix;
            }

            public String getSeparator() {
                return separator;
            }

            public void setSeparator(String separator) {
                this.separator = separator;
            }

            public Filter getFilter() {
                return filter;
            }

            public void setFilter(Filter filter) {
                this.filter = filter;
            }

            public List<Path> getPath() {
                return path;
            }

            public void setPath(List<Path> path) {
                this.path = path;
            }

            public Metrics getMetrics() {
                return metrics;
            }

            public void setMetrics(Metrics metrics) {
                this.metrics = metrics;
            }

            @Override
            public String toString() {
                return "Vectors{" +
                        "type='" + type + '\'' +
                        ", prefix='" + prefix + '\'' +
                        ", separator='" + separator + '\'' +
                        ", filter=" + filter +
                        ", path=" + path +
                        ", metrics=" + metrics +
                        '}';
            }

            /**
             * Filter entries and the negative-filter flag. negativeFilter stays a String through
             * conversion, so values such as "TRUE" or "yes" reach the model unchanged.
             */
            public static class Filter {

                @SerializedName("value")
                private List<String> value;

                @SerializedName("negativeFilter")
                private String negativeFilter;

                public List<String> getValue() {
                    return value;
                }

                public void setValue(List<String> value) {
                    this.value = value;
                }

                public String getNegativeFilter() {
                    return negativeFilter;
                }

                public void setNegativeFilter(String negativeFilter) {
                    this.negativeFilter = negativeFilter;
                }

                @Override
                public String toString() {
                    return "Filter{" +
                            "value='" + value + '\'' +
                            ", negativeFilter='" + negativeFilter + '\'' +
                            '}';
                }
            }

            /**
             * One vector path entry. All four values are Strings in JSON; convertPaths turns
             * isPartOfHierarchy into a boolean and vectorRelation into an int, and stores
             * vectorPath as the model's jPathValue.
             */
            public static class Path {

                /**
                 * Only the exact lower-case string "true" counts as true after conversion; "True",
                 * "yes", a missing key or null all become false.
                 */
                @SerializedName("isPartOfHierarchy")
                private String isPartOfHierarchy;

                /**
                 * Must hold a decimal integer when present, such as "2". An empty or missing value
                 * leaves the model's field unset, and anything else, such as "2.0", throws
                 * NumberFormatException out of toGenericRestModel.
                 */
                @SerializedName("vectorRelation")
                private String vectorRelation;

                @SerializedName("useAs")
                private String useAs;

                @SerializedName("vectorPath")
                private String vectorPath;

                public String getIsPartOfHierarchy() {
                    return isPartOfHierarchy;
                }

                public void setIsPartOfHierarchy(String isPartOfHierarchy) {
                    this.isPartOfHierarchy = isPartOfHierarchy;
                }

                public String getVectorRelation() {
                    return vectorRelation;
                }

                public void setVectorRelation(String vectorRelation) {
                    this.vectorRelation = vectorRelation;
                }

                public String getUseAs() {
                    return useAs;
                }

                public void setUseAs(String useAs) {
                    this.useAs = useAs;
                }

                public String getVectorPath() {
                    return vectorPath;
                }

                public void setVectorPath(String vectorPath) {
                    this.vectorPath = vectorPath;
                }

                @Override
                public String toString() {
                    return "Path{" +
                            "isPartOfHierarchy='" + isPartOfHierarchy + '\'' +
                            ", vectorRelation='" + vectorRelation + '\'' +
                            ", useAs='" + useAs + '\'' +
                            ", vectorPath='" + vectorPath + '\'' +
                            '}';
                }
            }

            public static class Metrics {

                @SerializedName("metricPath")
                private List<MetricPath> metricPath;

                public List<MetricPath> getMetricPath() {
                    return metricPath;
                }

                public void setMetricPath(List<MetricPath> metricPath) {
                    this.metricPath = metricPath;
                }

                @Override
                public String toString() {
                    return "Metrics{" +
                            "metricPath=" + metricPath +
                            '}';
                }

                /**
                 * One metric path with its attribute list, an operation string and a regexPattern
                 * string, all copied across by convertMetricPaths.
                 */
                public static class MetricPath {

                    @SerializedName("mPath")
                    private String mPath;

                    @SerializedName("attribute")
                    private List<Attribute> attribute;

                    @SerializedName("operation")
                    private String operation;

                    /**
                     * This default stays in place when the JSON has no regexPattern key, because
                     * Gson builds this class through its implicit no-argument constructor, which
                     * runs the initializer; convertMetricPaths then carries it into the model. It
                     * matches a parenthesised run, a run of digits and dots, or a run of letters
                     * or a single percent sign, so "12.5 % (avg)" yields the tokens "12.5", "%"
                     * and "(avg)".
                     */
                    @SerializedName("regexPattern")
                    private String regexPattern = "(\\(.*?\\))|([0-9.]+)|([a-zA-Z]+|%)";

                    public String getmPath() {
                        return mPath;
                    }

                    public void setmPath(String mPath) {
                        this.mPath = mPath;
                    }

                    public List<Attribute> getAttribute() {
                        return attribute;
                    }

                    public void setAttribute(List<Attribute> attribute) {
                        this.attribute = attribute;
                    }

                    public String getOperation() {
                        return operation;
                    }

                    public void setOperation(String operation) {
                        this.operation = operation;
                    }

                    public String getRegexPattern() {
                        return regexPattern;
                    }

                    public void setRegexPattern(String regexPattern) {
                        this.regexPattern = regexPattern;
                    }

                    /**
                     * Prints only mPath and attribute, so operation and regexPattern do not show
                     * up in log text built from this object.
                     */
                    @Override
                    public String toString() {
                        return "MetricPath{" +
                                "mPath='" + mPath + '\'' +
                                ", attribute=" + attribute +
                                '}';
                    }

                    /**
                     * One attribute of a metric path. convertAttributes turns type into an int,
                     * defaulting to 1 when absent, and passes the other values on as they are.
                     */
                    public static class Attribute {

                        @SerializedName("name")
                        private String name;

                        /**
                         * Must be a decimal integer string such as "3" when present; a non-numeric
                         * value throws NumberFormatException during conversion, and a missing key
                         * gives 1.
                         */
                        @SerializedName("type")
                        private String type;

                        @SerializedName("index")
                        private String index;

                        /**
                         * The executor's isDataFromPattern parses this with Double.parseDouble
                         * when checking the raw value against the patterns throws; if it is
                         * missing or not a number, that method returns NaN.
                         */
                        @SerializedName("defValue")
                        private String defValue;

                        @SerializedName("dataFromPattern")
                        private DataFromPattern dataFromPattern;

                        /**
                         * A primitive boolean, so a missing key reads as false.
                         */
                        @SerializedName("value")
                        private boolean value;

                        @SerializedName("convertTo")
                        private String convertTo;

                        public String getName() {
                            return name;
                        }

                        public void setName(String name) {
                            this.name = name;
                        }

                        public String getType() {
                            return type;
                        }

                        public void setType(String type) {
                            this.type = type;
                        }

                        public String getIndex() {
                            return index;
                        }

                        public void setIndex(String index) {
                            this.index = index;
                        }

                        public String getDefValue() {
                            return defValue;
                        }

                        public void setDefValue(String defValue) {
                            this.defValue = defValue;
                        }

                        public DataFromPattern getDataFromPattern() {
                            return dataFromPattern;
                        }

                        public void setDataFromPattern(DataFromPattern dataFromPattern) {
                            this.dataFromPattern = dataFromPattern;
                        }

                        public boolean getValue() {
                            return value;
                        }

                        public void setValue(boolean value) {
                            this.value = value;
                        }

                        public String getConvertTo() {
                            return convertTo;
                        }

                        public void setConvertTo(String convertTo) {
                            this.convertTo = convertTo;
                        }

                        @Override
                        public String toString() {
                            return "Attribute{" +
                                    "name='" + name + '\'' +
                                    ", type='" + type + '\'' +
                                    ", index='" + index + '\'' +
                                    ", defValue='" + defValue + '\'' +
                                    ", dataFromPattern=" + dataFromPattern +
                                    ", value='" + value + '\'' +
                                    ", convertTo='" + convertTo + '\'' +
                                    '}';
                        }

                        /**
                         * Holds a boolean flag and an ordered pattern list. Order matters, because
                         * the executor returns on the first pattern that matches.
                         */
                        public static class DataFromPattern {

                            @SerializedName("value")
                            private boolean value;

                            @SerializedName("pattern")
                            private List<Pattern> pattern;

                            public boolean getValue() {
                                return value;
                            }

                            public void setValue(boolean value) {
                                this.value = value;
                            }

                            public List<Pattern> getPattern() {
                                return pattern;
                            }

                            public void setPattern(List<Pattern> pattern) {
                                this.pattern = pattern;
                            }

                            @Override
                            public String toString() {
                                return "DataFromPattern{" +
                                        "value='" + value + '\'' +
                                        ", pattern=" + pattern +
                                        '}';
                            }

                            /**
                             * A single match rule: pValue is the text or regex, useAsRegex picks
                             * between them, and updatedValue is the number returned on a match.
                             */
                            public static class Pattern {

                                /**
                                 * Kept as a String and parsed only when its pattern matches; if it
                                 * is not a number, the executor falls back to the raw graph value.
                                 */
                                @SerializedName("updatedValue")
                                private String updatedValue;

                                /**
                                 * Absent reads as false, so by default pValue is compared with the
                                 * whole raw value ignoring case rather than compiled. When true, a
                                 * match anywhere in the value counts.
                                 */
                                @SerializedName("useAsRegex")
                                private boolean useAsRegex;

                                /**
                                 * A null value, or an invalid regex when useAsRegex is true, makes
                                 * the executor skip the remaining patterns and use the attribute's
                                 * defValue.
                                 */
                                @SerializedName("pValue")
                                private String pValue;

                                public String getUpdatedValue() {
                                    return updatedValue;
                                }

                                public void setUpdatedValue(String updatedValue) {
                                    this.updatedValue = updatedValue;
                                }

                                public boolean getUseAsRegex() {
                                    return useAsRegex;
                                }

                                public void setUseAsRegex(boolean useAsRegex) {
                                    this.useAsRegex = useAsRegex;
                                }

                                public String getpValue() {
                                    return pValue;
                                }

                                public void setpValue(String pValue) {
                                    this.pValue = pValue;
                                }

                                @Override
                                public String toString() {
                                    return "Pattern{" +
                                            "updatedValue='" + updatedValue + '\'' +
                                            ", useAsRegex='" + useAsRegex + '\'' +
                                            ", pValue='" + pValue + '\'' +
                                            '}';
                                }
                            }
                        }
                    }
                }
            }
        }
    }



    // Method to Convert JSON Model to actual Model
    public GenericRestModel toGenericRestModel() {
        // Returns null when the JSON had no "Monitor" object. Otherwise the model holds only the
        // converted vectors, and any NumberFormatException from the nested converters is thrown
        // from here.
        if (monitor == null) return null;

        GenericRestModel restModel = new GenericRestModel();
        restModel.setVectors(convertVectors(monitor.getVectors()));
        return restModel;
    }

    /**
     * Copies the three strings as they are and delegates path, filter and metrics to their own
     * converters, each of which maps a null input to null.
     */
    private GenericRestModel.Vectors convertVectors(Monitor.Vectors vectors) {
        if (vectors == null) return null;
        GenericRestModel.Vectors model = new GenericRestModel.Vectors();
        model.setType(vectors.getType());
        model.setPrefix(vectors.getPrefix());
        model.setSeparator(vectors.getSeparator());
        model.setPath(convertPaths(vectors.getPath()));
        model.setFilter(convertFilter(vectors.getFilter()));
        model.setMetrics(convertMetrics(vectors.getMetrics()));
        return model;
    }

    private List<GenericRestModel.Vectors.Path> convertPaths(List<Monitor.Vectors.Path> paths) {
        // The only converter that also maps an empty list to null; the other list converters
        // return an empty list for empty input.
        if (paths == null || paths.isEmpty()) return null;
        List<GenericRestModel.Vectors.Path> pathList = new ArrayList<>();
        // A null element in the list throws NullPointerException, as does the same case in each of
        // the other list converters below.
        for (Monitor.Vectors.Path path : paths) {
            GenericRestModel.Vectors.Path model = new GenericRestModel.Vectors.Path();
            model.setIsPartOfHierarchy("true".equals(path.getIsPartOfHierarchy()));
            // Checked first because Integer.parseInt throws on an empty string; in that case the
            // model's vectorRelation is simply not set.
            if(path.getVectorRelation() != null && ! path.getVectorRelation().isEmpty()) {
                model.setVectorRelation(Integer.parseInt(path.getVectorRelation()));
            }
            model.setUseAs(path.getUseAs());
            model.setjPathValue(path.getVectorPath());
            pathList.add(model);
        }
        return pathList;
    }

    /**
     * negativeFilter stays a String through this step, and the entry list is handed to setValued
     * as the same list object.
     */
    private GenericRestModel.Vectors.Filter convertFilter(Monitor.Vectors.Filter filter) {
        if (filter == null) return null;
        GenericRestModel.Vectors.Filter model = new GenericRestModel.Vectors.Filter();
        model.setValued(filter.getValue());
        model.setNegativeFilter(filter.getNegativeFilter());
        return model;
    }

    private GenericRestModel.Vectors.Metrics convertMetrics(Monitor.Vectors.Metrics metrics) {
        if (metrics == null) return null;
        GenericRestModel.Vectors.Metrics model = new GenericRestModel.Vectors.Metrics();
        model.setMetricPath(convertMetricPaths(metrics.getMetricPath()));
        return model;
    }

    /**
     * Unlike convertPaths, an empty list yields an empty list here.
     */
    private List<GenericRestModel.Vectors.Metrics.MetricPath> convertMetricPaths(List<Monitor.Vectors.Metrics.MetricPath> metricPaths) {
        if (metricPaths == null) return null;
        List<GenericRestModel.Vectors.Metrics.MetricPath> metricPathList = new ArrayList<>();
        for (Monitor.Vectors.Metrics.MetricPath path : metricPaths) {
            GenericRestModel.Vectors.Metrics.MetricPath model = new GenericRestModel.Vectors.Metrics.MetricPath();
            model.setmPath(path.getmPath());
            model.setOperation(path.getOperation());
            // Copying regexPattern carries the field initializer's default into the model when the
            // JSON omitted the key.
            model.setRegexPattern(path.getRegexPattern());
            model.setAttribute(convertAttributes(path.getAttribute()));
            metricPathList.add(model);
        }
        return metricPathList;
    }

    private List<GenericRestModel.Vectors.Metrics.MetricPath.Attribute> convertAttributes(List<Monitor.Vectors.Metrics.MetricPath.Attribute> attributes) {
        if (attributes == null) return null;
        List<GenericRestModel.Vectors.Metrics.MetricPath.Attribute> attributeList = new ArrayList<>();
        for (Monitor.Vectors.Metrics.MetricPath.Attribute attr : attributes) {
            GenericRestModel.Vectors.Metrics.MetricPath.Attribute model = new GenericRestModel.Vectors.Metrics.MetricPath.Attribute();
            model.setName(attr.getName());
            // A missing type becomes 1; a present value goes through Integer.parseInt, so "2"
            // gives 2 while "two" or "" throws NumberFormatException.
            model.setType(attr.getType() !=null? Integer.parseInt(attr.getType()): 1);
            model.setIndex(attr.getIndex());
            model.setDefValue(attr.getDefValue());
            model.setDataFromPattern(convertDataFromPattern(attr.getDataFromPattern()));
            model.setValue(attr.getValue());
            model.setConvertTo(attr.getConvertTo());
            attributeList.add(model);
        }
        return attributeList;
    }

    /**
     * Keeps the flag and converts the pattern list in its original order, which decides the result
     * when the executor returns on the first match.
     */
    private GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern convertDataFromPattern(Monitor.Vectors.Metrics.MetricPath.Attribute.DataFromPattern dataFromPattern) {
        if (dataFromPattern == null) return null;
        GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern model = new GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern();
        model.setValue(dataFromPattern.getValue());
        model.setPattern(convertPatterns(dataFromPattern.getPattern()));
        return model;
    }

    private List<GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern.Pattern> convertPatterns(List<Monitor.Vectors.Metrics.MetricPath.Attribute.DataFromPattern.Pattern> patterns) {
        if (patterns == null) return null;
        List<GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern.Pattern> patternList = new ArrayList<>();
        for (Monitor.Vectors.Metrics.MetricPath.Attribute.DataFromPattern.Pattern pattern : patterns) {
            GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern.Pattern model = new GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern.Pattern();
            model.setUpdatedValue(pattern.getUpdatedValue());
            model.setUseAsRegex(pattern.getUseAsRegex());
            model.setpValue(pattern.getpValue());
            patternList.add(model);
        }
        return patternList;
    }


}
