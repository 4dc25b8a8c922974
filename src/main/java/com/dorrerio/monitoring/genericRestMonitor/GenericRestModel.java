package com.dorrerio.monitoring.genericRestMonitor;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Binds the <Monitor> root element. FIELD access maps the fields themselves, so getter and setter
 * names never affect XML names. Getters return the stored references directly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "vectors"
})
@XmlRootElement(name = "Monitor")
public class GenericRestModel {

    // required=true only shapes a generated schema. Unmarshalling without a schema does not reject
    // a missing <vectors>, which leaves this field null.
    @XmlElement(required = true)
    protected GenericRestModel.Vectors vectors;

    /**
     * Gets the value of the vectors property.
     *
     * @return
     *     possible object is
     * {@link GenericRestModel.Vectors }
     *
     */
    public GenericRestModel.Vectors getVectors() {
      return vectors;
    }

    /**
     * Sets the value of the vectors property.
     *
     * @param value
     *     allowed object is
     *     {@link GenericRestModel.Vectors }
     *
     */
    public void setVectors(GenericRestModel.Vectors value) {
      this.vectors = value;
    }

    @Override
    public String toString() {
      // Prints the whole tree through the nested toString methods, so the output grows with every
      // path, metric and pattern.
      return "GenericRestModel [vectors=" + vectors + "]";
    }

    // propOrder fixes element order when marshalling. Each entry must name an element-mapped
    // field, so renaming a field here without updating the list makes JAXBContext creation fail.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
      "path",
      "type",
      "prefix",
      "separator",
      "filter",
      "metrics"
    })
    public static class Vectors {

      // Each repeated <path> element becomes one entry, in document order. With no <path>
      // elements, the list may be null rather than empty.
      @XmlElement(required = true)
      protected List<GenericRestModel.Vectors.Path> path;
      @XmlElement(required = true)
      protected String type;
      // The only optional element of Vectors. It is null when absent.
      @XmlElement(required = false)
      protected String prefix;      
      @XmlElement(required = true)
      protected String separator;
      @XmlElement(required = true)
      protected GenericRestModel.Vectors.Filter filter;
      @XmlElement(required = true)
      protected GenericRestModel.Vectors.Metrics metrics;

      /**
       * Gets the value of the path property.
       *
       * @return
       *     possible object is
       * {@link GenericRestModel.Vectors.Path }
       *
       */
      public List<GenericRestModel.Vectors.Path> getPath() {
        return path;
      }

      /**
       * Sets the value of the path property.
       *
       * @param value
       *     allowed object is
       *     {@link GenericRestModel.Vectors.Path }
       *
       */
      public void setPath(List<GenericRestModel.Vectors.Path> value) {
        this.path = value;
      }

      /**
       * Gets the value of the type property.
       *
       * @return
       *     possible object is
       * {@link String }
       *
       */
      public String getType() {
        return type;
      }

      /**
       * Sets the value of the type property.
       *
       * @param value
       *     allowed object is
       *     {@link String }
       *
       */
      public void setType(String value) {
        this.type = value;
      }
      
       /**
       * Gets the value of the prefix property.
       *
       * @return
       *     possible object is
       * {@link String }
       *
       */
      public String getPrefix() {
        return prefix;
      }

      /**
       * Sets the value of the prefix property.
       *
       * @param value
       *     allowed object is
       *     {@link String }
       *
       */
      public void setPrefix(String value) {
        this.prefix = value;
      }

      /**
       * Gets the value of the separator property.
       *
       * @return
       *     possible object is
       * {@link String }
       *
       */
      public String getSeparator() {
        return separator;
      }

      /**
       * Sets the value of the separator property.
       *
       * @param value
       *     allowed object is
       *     {@link String }
       *
       */
      public void setSeparator(String value) {
        this.separator = value;
      }

      /**
       * Gets the value of the filter property.
       *
       * @return
       *     possible object is
       * {@link GenericRestModel.Vectors.Filter }
       *
       */
      public GenericRestModel.Vectors.Filter getFilter() {
        return filter;
      }

      /**
       * Sets the value of the filter property.
       *
       * @param value
       *     allowed object is
       *     {@link GenericRestModel.Vectors.Filter }
       *
       */
      public void setFilter(GenericRestModel.Vectors.Filter value) {
        this.filter = value;
      }

      /**
       * Gets the value of the metrics property.
       *
       * @return
       *     possible object is
       * {@link GenericRestModel.Vectors.Metrics }
       *
       */
      public GenericRestModel.Vectors.Metrics getMetrics() {
        return metrics;
      }

      /**
       * Sets the value of the metrics property.
       *
       * @param value
       *     allowed object is
       *     {@link GenericRestModel.Vectors.Metrics }
       *
       */
      public void setMetrics(GenericRestModel.Vectors.Metrics value) {
        this.metrics = value;
      }

      @Override
      public String toString() {
        return "Vectors [path=" + path + ", type=" + type + ", prefix=" + prefix + ", separator=" + separator+ ", filter=" + filter + ", metrics=" + metrics + "]";
      }


      // Path carries attributes plus text content. Because vectorPath is @XmlValue, no field of
      // this class may be mapped as a child element.
      @XmlAccessorType(XmlAccessType.FIELD)
      public static class Path {

        /**
         * As a primitive, it reads false when the attribute is absent.
         */
        @XmlAttribute(name = "isPartOfHierarchy")
        protected boolean isPartOfHierarchy;
        /**
         * Stays 2 (GenericRESTConstant.DERIVED) unless the attribute supplies another value.
         */
        @XmlAttribute(name = "vectorRelation")
        protected int vectorRelation = 2;
        @XmlAttribute(name = "useAs")
        protected String useAs;
        /**
         * The text inside <path>. The accessors are named jPathValue, but binding goes through
         * this field.
         */
        @XmlValue
        protected String vectorPath;

        public boolean getIsPartOfHierarchy() {
          return isPartOfHierarchy;
        }

        public void setIsPartOfHierarchy(boolean value) {
          this.isPartOfHierarchy = value;
        }

        public int getVectorRelation() {
          return vectorRelation;
        }

        public void setVectorRelation(int value) {
          this.vectorRelation = value;
        }

        public String getUseAs() {
          return useAs;
        }

        public void setUseAs(String value) {
          this.useAs = value;
        }

        public String getjPathValue() {
          return vectorPath;
        }

        public void setjPathValue(String value) {
          this.vectorPath = value;
        }

        @Override
        public String toString() {
          return "Path [isPartOfHierarchy=" + isPartOfHierarchy + ", vectorRelation=" + vectorRelation + ", useAs=" + useAs + ", vectorPath=" + vectorPath + "]";
        }
      }


      // The list field is mapped as repeated <value> elements. negativeFilter is an attribute, so
      // it stays out of propOrder.
      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "", propOrder = {
        "value"
      })
      public static class Filter {

        // The accessors are named getValued and setValued, but the XML name stays "value" because
        // binding uses the field.
        @XmlElement(required = true)
        protected List<String> value;
        // Kept as a String, not a boolean, so it is null when absent and any text is kept
        // unparsed.
        @XmlAttribute(name = "negativeFilter")
        protected String negativeFilter;

        /**
         * Gets the value of the value property.
         *
         * @return
         *     possible object is
         * {@link List<String> }
         *
         */
        public List<String> getValued() {
          return value;
        }

        /**
         * Sets the value of the value property.
         *
         * @param value
         *     allowed object is
         *     {@link List<String> }
         *
         */
        public void setValued(List<String> value) {
          this.value = value;
        }

        /**
         * Gets the value of the negativeFilter property.
         *
         * @return
         *     possible object is
         * {@link String }
         *
         */
        public String getNegativeFilter() {
          return negativeFilter;
        }

        /**
         * Sets the value of the negativeFilter property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setNegativeFilter(String value) {
          this.negativeFilter = value;
        }

        @Override
        public String toString() {
          return "Filter [value=" + value + ", negativeFilter=" + negativeFilter + "]";
        }
      }


      // A wrapper element holding one or more <metricPath> children.
      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "", propOrder = {
        "metricPath"
      })
      public static class Metrics {

        // One entry per <metricPath> element, in document order. The list may be null when none
        // appear.
        @XmlElement(required = true)
        protected List<GenericRestModel.Vectors.Metrics.MetricPath> metricPath;

        /**
         * Gets the value of the metricPath property.
         *
         * @return
         *     possible object is
         * {@link GenericRestModel.Vectors.Metrics.MetricPath }
         *
         */
        public List<GenericRestModel.Vectors.Metrics.MetricPath> getMetricPath() {
          return metricPath;
        }

        /**
         * Sets the value of the metricPath property.
         *
         * @param value
         *     allowed object is
         *     {@link GenericRestModel.Vectors.Metrics.MetricPath }
         *
         */
        public void setMetricPath(List<GenericRestModel.Vectors.Metrics.MetricPath> value) {
          this.metricPath = value;
        }

        @Override
        public String toString() {
          return "Metrics [metricPath=" + metricPath + "]";
        }


        // mPath, operation and regexPattern are attributes of <metricPath>. Only attribute is a
        // child element, so it alone appears in propOrder.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
          "attribute"
        })
        public static class MetricPath {

          @XmlElement(required = true)
          protected List<GenericRestModel.Vectors.Metrics.MetricPath.Attribute> attribute;
          @XmlAttribute(name = "mPath")
          protected String mPath;
          @XmlAttribute(name = "operation")
          protected String operation;
          // The default applies only when the attribute is absent; a supplied value replaces it
          // whole. There are three alternatives: group 1 is non-greedy parenthesised text, group 2
          // is digits and dots, group 3 is letters or a lone percent sign. For example, "12.5ms"
          // splits into "12.5" and "ms", and "(a) 40%" yields "(a)", "40" and "%".
          @XmlAttribute(name = "regexPattern")
          protected String regexPattern = "(\\(.*?\\))|([0-9.]+)|([a-zA-Z]+|%)";

          /**
           * Gets the value of the attribute property.
           *
           * @return
           *     possible object is
           * {@link GenericRestModel.Vectors.Metrics.MetricPath.Attribute }
           *
           */
          public List<GenericRestModel.Vectors.Metrics.MetricPath.Attribute> getAttribute() {
            return attribute;
          }

          /**
           * Sets the value of the attribute property.
           *
           * @param value
           *     allowed object is
           *     {@link GenericRestModel.Vectors.Metrics.MetricPath.Attribute }
           *
           */
          public void setAttribute(List<GenericRestModel.Vectors.Metrics.MetricPath.Attribute> value) {
            this.attribute = value;
          }

          /**
           * Gets the value of the mPath property.
           *
           * @return
           *     possible object is
           *     {@link String }
           *
           */
          public String getmPath() {
            return mPath;
          }

          /**
           * Sets the value of the mPath property.
           *
           * @param value
           *     allowed object is
           *     {@link String }
           *
           */
          public void setmPath(String value) {
            this.mPath = value;
          }

          /**
           * Gets the value of the operation property.
           *
           * @return
           *     possible object is
           *     {@link String }
           *
           */
          public String getOperation() {
            return operation;
          }

          /**
           * Sets the value of the operation property.
           *
           * @param value
           *     allowed object is
           *     {@link String }
           *
           */
          public void setOperation(String value) {
            this.operation = value;
          }

          /**
           * Gets the value of the regexPattern property.
           *
           * @return
           *     possible object is
           *     {@link String }
           *
           */
          public String getRegexPattern() {
            return regexPattern;
          }

          /**
           * Sets the value of the regexPattern property.
           *
           * @param value
           *     allowed object is
           *     {@link String }
           *
           */
          public void setRegexPattern(String value) {
            this.regexPattern = value;
          }

          @Override
          public String toString() {
            return "MetricPath [attribute=" + attribute + ", mPath=" + mPath + ", operation=" + operation + ", regexPattern=" + regexPattern + "]";
          }


          // propOrder lists every element-mapped field. value is an XML attribute, so adding it
          // here would break context creation.
          @XmlAccessorType(XmlAccessType.FIELD)
          @XmlType(name = "", propOrder = {
            "name",
            "type",
            "index",
            "defValue",
            "dataFromPattern",
            "convertTo"
          })
          public static class Attribute {

            @XmlElement(required = true)
            protected String name;
            // Stays 1 when <type> is absent. Because it is a primitive int, it can never be null.
            @XmlElement(required = true)
            protected int type = 1;
            // index and defValue are kept as raw strings. Any numeric meaning is applied after
            // unmarshalling.
            @XmlElement(required = true)
            protected String index;
            @XmlElement(required = true)
            protected String defValue;
            @XmlElement(required = true)
            protected GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern dataFromPattern;
            // This is an XML attribute named "value" on the attribute element. It is false when
            // absent.
            @XmlAttribute(name = "value")
            protected boolean value;
            // This is the last element in propOrder, so it is marshalled after dataFromPattern.
            @XmlElement(required = true)
            protected String convertTo;

            /**
             * Gets the value of the name property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getName() {
              return name;
            }

            /**
             * Sets the value of the name property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setName(String value) {
              this.name = value;
            }

            /**
             * Gets the value of the type property.
             *
             */
            public int getType() {
              return type;
            }

            /**
             * Sets the value of the type property.
             *
             */
            public void setType(int value) {
              this.type = value;
            }

            /**
             * Gets the value of the index property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getIndex() {
              return index;
            }

            /**
             * Sets the value of the index property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setIndex(String value) {
              this.index = value;
            }

            /**
             * Gets the value of the defValue property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getDefValue() {
              return defValue;
            }

            /**
             * Sets the value of the defValue property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setDefValue(String value) {
              this.defValue = value;
            }

            /**
             * Gets the value of the dataFromPattern property.
             *
             * @return
             *     possible object is
             *     {@link GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern }
             *
             */
            public GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern getDataFromPattern() {
              return dataFromPattern;
            }

            /**
             * Sets the value of the dataFromPattern property.
             *
             * @param value
             *     allowed object is
             *     {@link GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern }
             *
             */
            public void setDataFromPattern(GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern value) {
              this.dataFromPattern = value;
            }

            /**
             * Gets the value of the value property.
             *
             */
            public boolean getValue() {
              return value;
            }

            /**
             * Sets the value of the value property.
             *
             */
            public void setValue(boolean value) {
              this.value = value;
            }

            /**
             * Gets the value of the convertTo property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getConvertTo() {
              return convertTo;
            }

            /**
             * Sets the value of the convertTo property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setConvertTo(String value) {
              this.convertTo = value;
            }

            @Override
            public String toString() {
              return "Attribute [name=" + name + ", type=" + type + ", index=" + index + ", defValue=" + defValue + ", dataFromPattern=" + dataFromPattern + ", value=" + value + ", convertTo=" + convertTo + "]";
            }

            // Holds repeated <pattern> children plus a boolean "value" attribute, which is false
            // when absent.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
              "pattern"
            })
            public static class DataFromPattern {

              // One entry per <pattern> element, in document order. The list may be null when none
              // are present.
              @XmlElement(required = true)
              protected List<GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern.Pattern> pattern;
              @XmlAttribute(name = "value")
              protected boolean value;

              /**
               * Gets the value of the value property.
               *
               */
              public boolean getValue() {
                return value;
              }

              /**
               * Sets the value of the value property.
               *
               */
              public void setValue(boolean value) {
                this.value = value;
              }

              /**
               * Gets the value of the pattern property.
               *
               * @return
               *     possible object is
               *     {@link GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern.Pattern }
               *
               */
              public List<GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern.Pattern> getPattern() {
                return pattern;
              }

              /**
               * Sets the value of the pattern property.
               *
               * @param value
               *     allowed object is
               *     {@link GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern.Pattern }
               *
               */
              public void setPattern(List<GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern.Pattern> value) {
                this.pattern = value;
              }

              @Override
              public String toString() {
                return "DataFromPattern [pattern=" + pattern + ", value=" + value + "]";
              }

              // The propOrder is empty because Pattern maps only attributes and has no child
              // elements.
              @XmlAccessorType(XmlAccessType.FIELD)
              @XmlType(name = "", propOrder = {

              })
              public static class Pattern {

                @XmlAttribute(name = "updatedValue")
                protected String updatedValue;
                // The explicit false matches the primitive default, so an absent attribute and
                // useAsRegex="false" behave alike.
                @XmlAttribute(name = "useAsRegex")
                protected boolean useAsRegex = false;
                // pValue and updatedValue are null when their attributes are absent. Callers
                // reading them must allow for that.
                @XmlAttribute(name = "pValue")
                protected String pValue;

                /**
                 * Gets the value of the updatedValue property.
                 *
                 * @return
                 *     possible object is
                 *     {@link String }
                 *
                 */
                public String getUpdatedValue() {
                  return updatedValue;
                }

                /**
                 * Sets the value of the updatedValue property.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *
                 */
                public void setUpdatedValue(String value) {
                  this.updatedValue = value;
                }

                /**
                 * Gets the value of the useAsRegex property.
                 *
                 */
                public boolean getUseAsRegex() {
                  return useAsRegex;
                }

                /**
                 * Sets the value of the useAsRegex property.
                 *
                 */
                public void setUseAsRegex(boolean value) {
                  this.useAsRegex = value;
                }

                /**
                 * Gets the value of the pValue property.
                 *
                 * @return
                 *     possible object is
                 *     {@link String }
                 *
                 */
                public String getpValue() {
                  return pValue;
                }

                /**
                 * Sets the value of the pValue property.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *
                 */
                public void setpValue(String value) {
                  this.pValue = value;
                }

                @Override
                public String toString() {
                  return "Pattern [updatedValue=" + updatedValue + ", useAsRegex=" + useAsRegex + ", pValue=" + pValue + "]";
                }

              }
            }
          }
        }
      }
    }
}
