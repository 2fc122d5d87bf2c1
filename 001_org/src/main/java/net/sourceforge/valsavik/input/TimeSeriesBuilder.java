package net.sourceforge.valsavik.input;

import net.sourceforge.valsavik.DataPoint;
import net.sourceforge.valsavik.DataSet;
import net.sourceforge.valsavik.Observation;

import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

/**
 * This builder allows you to use a JFreeChart TimeSeries object as a source for
 * the forecaster.
 */
public class TimeSeriesBuilder extends AbstractBuilder
{
  private TimeSeries timeSeries;

  public TimeSeriesBuilder(TimeSeries timeSeries)
  {
    // An empty series is rejected because the first period is read to name the time variable.
    if (timeSeries.getItemCount() <= 0)
    	throw new IllegalArgumentException("TimeSeries cannot be empty.");
    this.timeSeries = timeSeries;
    RegularTimePeriod  timePeriod = timeSeries.getTimePeriod( 0 );
    // The time variable is named after the simple class name of the first period, e.g.
    // "org.jfree.data.time.Month" gives "Month".
    String name = timePeriod.getClass().getName();
    name = name.substring(name.lastIndexOf( "." )+1);
    addVariable(name);
  }

  /**
   * Creates a new builder, and sets the name of the time variable.
   * 
   * @param timeSeries
   *          The TimeSeries.
   * @param timeVariableName
   *          The name used for the time variable.
   */
  public TimeSeriesBuilder(TimeSeries timeSeries, String timeVariableName) {
	  if (timeSeries.getItemCount() <= 0)
	      throw new IllegalArgumentException("TimeSeries cannot be empty.");
	    this.timeSeries = timeSeries;
	    setTimeVariable(timeVariableName);
	  }

  /**
   * Returns the name of the variable used to store the time of each observation.
   * 
   * @return The name of the time variable.
   */
  public String getTimeVariable() {
    // The time variable is always held as variable 0.
    return getVariableName(0);
  }

  /**
   * This sets the name used for the time variable.
   * 
   * @param name
   *          The name of the time variable.
   */
  public void setTimeVariable(String name) {
    setVariableName(0, name);
  }

  /**
   * Build the DataSet representing the TimeSeries, and return it.
   * 
   * @return The DataSet built from the constructor and set methods.
   */
  public DataSet build() 
  {
    DataSet dataSet = new DataSet();
    dataSet.setTimeVariable(getTimeVariable());
    int numberOfPeriods = timeSeries.getItemCount();
    for (int t=0; t<numberOfPeriods; t++) 
    {
      TimeSeriesDataItem dataItem = timeSeries.getDataItem( t );
      dataSet.add(build(dataItem));
    }
    return dataSet;
  }

  private DataPoint build(TimeSeriesDataItem dataItem) 
  {
    DataPoint dataPoint = new Observation(dataItem.getValue().doubleValue());
    // Each observation's time is the midpoint of its period, in milliseconds.
    double timeValue = (double) dataItem.getPeriod().getMiddleMillisecond();
    dataPoint.setIndependentValue(getVariableName(0), timeValue);
    return dataPoint;
  }

}
