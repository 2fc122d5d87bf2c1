/*
 * Turns predicted wholesale clearing prices into consumption tariff offers and judges tariffs
 * against the current flat mean. update stores the prediction array and derives five per-kWh means
 * from it (all hours, day hours, night hours, weekdays, weekend), each negated and reduced by the
 * fee. The create builders then price each rate from one of these means, with fixedPerKwh added to
 * the time-of-use ones, and scale or shift it by one of three margins. evaluateTariff reads the
 * stored array again through the window-mean helpers to average a tariff's rates. updatePrediction
 * reports whether the flat mean has fallen below the baseline in oldMeanFlat, which resetMean and
 * the flat builders record. The first constructor sets only meanFlat, leaving marketPrediction
 * null and the other four means at 0 until updatePrediction receives a prediction.
 */
package org.brirolor.samplebroker;

import org.apache.log4j.Logger;
import org.brirolor.common.Rate;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.config.ConfigurableValue;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.wholesaleMarket.PredictedClearingPrice;

public class TariffCreator
{
  private static Logger debugLog = Logger.getLogger("debugLogger");
  /**
   * Middle margin: subtracted straight from meanFlat by the flat builders and used as the (1 +
   * epsilon) factor on some time-of-use rates; cutProfit divides it by 1.5.
   */
  private double epsilon = 0.05;
  /**
   * Smallest margin: the factor on the weekday-day rate of the four-rate tariffs, spread over the
   * rates in copyTariff, and subtracted from the averaged tariff in evaluateTariff.
   */
  private double lowEpsilon = 0.015;
  /**
   * Largest margin, applied to the one rate of each time-of-use tariff that its builder marks up
   * most.
   */
  private double highEpsilon = 0.075;
  /**
   * Written as the early-withdraw payment of every wWD variant; negative, like fixedPerKwh and the
   * periodic payment default.
   */
  private double withdrawalFee = -0.5;
  /**
   * Minimum duration given to every wWD variant.
   */
  private int duration = Integer.MAX_VALUE;
  /**
   * Weekday numbers from MON = 1 to SUN = 7 go into the rates' weekly bounds; evaluateTariff
   * subtracts 1 from the begin, so MON..FRI select prediction entries 0..4, the same ones
   * calculateMeanWeek averages, and SAT..SUN select 5..6.
   */
  private final int SUN = 7;
  private final int MON = 1;
  private final int TUE = 2;
  private final int WED = 3;
  private final int THU = 4;
  private final int FRI = 5;
  private final int SAT = 6;
  /**
   * DAYSTART and DAYEND bound the day window end-exclusively in calculateMeanDay (hours 6..18), so
   * hour 19 counts toward calculateMeanNight; NIGHTSTART and NIGHTEND appear only as the night
   * rates' daily bounds.
   */
  private final int DAYSTART = 6;
  private final int DAYEND = 19;
  private final int NIGHTSTART = 20;
  private final int NIGHTEND = 5;
  /**
   * Set by update and read by the window-mean helpers that evaluateTariff calls; those helpers
   * index it by day and each entry supplies DayHours timeslots.
   */
  private PredictedClearingPrice[] marketPrediction;
  /**
   * Per-kWh means set by update: negated average price times 0.001 minus the fee, so a higher
   * market price gives a more negative mean.
   */
  private double meanFlat;
  private double meanDay;
  private double meanNight;
  private double meanWeek;
  private double meanWeekend;
  /**
   * Baseline for updateTariffs; starts at 0.0 and is set only by resetMean, createFlat and
   * createFlatwWD.
   */
  private double oldMeanFlat;
  /**
   * Added to each time-of-use mean before the margin factor is applied; the flat builders leave it
   * out of their rate value.
   */
  @ConfigurableValue(valueType = "Double", description = "Fixed cost/kWh")
  private double fixedPerKwh = -0.06;

  @ConfigurableValue(valueType = "Double", description = "Default daily meter charge")
  private double defaultPeriodicPayment = -1.0;

  /**
   * Only meanFlat is set, scaled by 0.001 but neither negated nor reduced by the fee, unlike the
   * means update computes; for example 50.0 gives 0.05.
   */
  public TariffCreator(double currentMarketMean, double fee)
  {
    System.out.println("\n\n1 )CURRENT MARKET MEAN: " + currentMarketMean);
    this.meanFlat = currentMarketMean * 0.001;
  }

  /**
   * Delegates to update, so the array must be non-null and meet every mean helper's needs,
   * including at least seven entries for the weekend mean.
   */
  public TariffCreator(PredictedClearingPrice[] prediction, double fee)
  { 
    update(prediction, fee); 
  }

  /**
   * A null prediction keeps the stored array and means, yet the comparison still runs: true when
   * meanFlat is below oldMeanFlat. Example: baseline -0.04 and a new mean of -0.05 after prices
   * rose gives true.
   */
  public boolean updatePrediction(PredictedClearingPrice[] prediction, double fee)
  {
    if(prediction != null)
      update(prediction, fee);

    return updateTariffs();
  }

  /**
   * Records the current flat mean as the baseline the next updatePrediction compares against.
   */
  public void resetMean()
  {
    oldMeanFlat = meanFlat;
  }

  /**
   * Builds a new spec for the context's broker with the original's power type, minimum duration
   * and expiration. A nonzero early-withdraw payment is scaled by 0.9 and a nonzero signup payment
   * by 1.1; the periodic payment is copied as is. A null original is returned unchanged.
   */
  public TariffSpecification copyTariff(BrokerContext context, TariffSpecification original)
  {
    // modify existing tariff
   if(original == null)
     return original;

    TariffSpecification spec = new TariffSpecification(context.getBroker(), original.getPowerType());
    // Counted on the original's rates.
    int numValues = original.getRates().size();

    spec.withMinDuration(original.getMinDuration());
    spec.withExpiration(original.getExpiration()); 

    // Zero payments are skipped, so the new spec keeps whatever its constructor set for them.
    if(original.getEarlyWithdrawPayment() != 0.0)
      spec.withEarlyWithdrawPayment(original.getEarlyWithdrawPayment() * 0.9);

    if(original.getSignupPayment() != 0.0)
      spec.withSignupPayment(original.getSignupPayment() * 1.1);

    if(original.getPeriodicPayment() != 0.0)
      spec.withPeriodicPayment(original.getPeriodicPayment());

    for(Rate r : original.getRates())
    {
      Rate rate = new Rate();

      // Fixed rates get lowEpsilon split evenly over all of the original's rates, so across an
      // all-fixed tariff the added amounts sum to lowEpsilon; two rates, value -0.08 and
      // lowEpsilon 0.015 give -0.0725.
      if(r.isFixed())
      {
        rate.withFixed(true);
        rate.withValue(r.getValue() + (lowEpsilon / numValues)); 
      }
      else
      {
        // Variable rates copy expected mean and bounds but no value.
        rate.withFixed(false);
        rate.withExpectedMean(r.getExpectedMean());
        rate.withMaxValue(r.getMaxValue());
        rate.withMinValue(r.getMinValue());
      } 

      // Window bounds of 0 are not passed on, leaving the new rate with whatever Rate's
      // constructor sets.
      if(r.getDailyBegin() != 0)
        rate.withDailyBegin(r.getDailyBegin());
      if(r.getDailyEnd() != 0)
        rate.withDailyEnd(r.getDailyEnd());
      if(r.getWeeklyBegin() != 0)
        rate.withWeeklyBegin(r.getWeeklyBegin());
      if(r.getWeeklyEnd() != 0)
        rate.withWeeklyEnd(r.getWeeklyEnd());
  
      spec.addRate(rate);
    } 
    
    return spec;
  }

  /**
   * Averages one figure per rate and returns true when the magnitude of meanFlat is below the
   * magnitude of that average minus lowEpsilon. For a rate with a daily or weekly window the
   * figure is the predicted market mean over that window, without the fee, not the rate's own
   * value; only a rate with no window contributes its value. Example: meanFlat -0.05, average
   * -0.06, lowEpsilon 0.015 gives 0.05 < 0.075, so true. A spec with no rates divides 0 by 0, and
   * the NaN comparison returns false.
   */
  public boolean evaluateTariff(TariffSpecification spec)
  {
    boolean result = true;
    debugLog.info("Evaluate Tariff");
    debugLog.info(spec.toString());

    System.out.println("Evaluate Tariff");
    System.out.println(spec.toString());

    int numRates = 0;
    double tariffTotal = 0.0;
    double rateTotal;

    for(Rate r : spec.getRates()) //forall rate
    {
      rateTotal = 0.0;
      numRates += 1;
      debugLog.info(r.toString());
      System.out.println(r.toString());

      // Both windows set: weekly begin is reduced by 1 to turn weekday 1..7 into a prediction
      // index while the end stays an exclusive bound, so MON..FRI (1..5) covers indexes 0..4;
      // hours here are end-inclusive.
      if(r.getDailyBegin() > -1 && r.getDailyEnd() > -1 && r.getWeeklyBegin() > -1 && r.getWeeklyEnd() > -1)
      {
        rateTotal = calculateMeanofDaysHours(r.getWeeklyBegin() - 1, r.getWeeklyEnd(), r.getDailyBegin(), r.getDailyEnd()); 
   
        debugLog.info("costTotal:" + rateTotal + " rate+eps: " + r.getValue());
        System.out.println("costTotal:" + rateTotal + " rate+eps: " + r.getValue());
      }
      else if(r.getDailyBegin() > -1 && r.getDailyEnd() > -1)
      {
        // Daily window only: end-exclusive hours that wrap past midnight, so 20..5 covers 20-23
        // and 0-4.
        rateTotal = calculateMeanofHours(r.getDailyBegin(), r.getDailyEnd());

        debugLog.info("costTotal:" + rateTotal + " rate+eps: " + r.getValue());
        System.out.println("costTotal:" + rateTotal + " rate+eps: " + r.getValue());
      }
      else if(r.getWeeklyBegin() > -1 && r.getWeeklyEnd() > -1)
      {
        // Weekly window only, with the same begin-minus-one mapping as the first branch.
        rateTotal = calculateMeanofDays(r.getWeeklyBegin() - 1, r.getWeeklyEnd());

        debugLog.info("costTotal:" + rateTotal + " rate+eps: " + r.getValue());
        System.out.println("costTotal:" + rateTotal + " rate+eps: " + r.getValue());
      }
      else
      {
        debugLog.info("meanFlat: " + meanFlat + " rate: " + (r.getValue() - lowEpsilon));
        System.out.println("meanFlat: " + meanFlat + " rate: " + r.getValue());
        // No window: the rate's own value stands in the average.
        rateTotal = r.getValue();
      }

      tariffTotal += rateTotal;
    } 
  
    // Plain mean over rates, not weighted by window length, so a five-day window counts the same
    // as a two-day one.
    tariffTotal /= (double)numRates;

    debugLog.info("Completed evaluating " + spec.toString() + " tariffTotal: " + tariffTotal + " meanFlat: " + meanFlat + " eps: " + lowEpsilon);

    debugLog.info("meanFlat " + meanFlat);
    debugLog.info("other    " + (tariffTotal - lowEpsilon));

    if(Math.abs(meanFlat) < Math.abs(tariffTotal - lowEpsilon)) 
    {
      debugLog.info("result = true");
      result = true;
    }
    else
    {
      debugLog.info("result = false");
      result = false;
    }

    return result;
  }

  /**
   * Every tariff is a CONSUMPTION spec for the context's broker, and any type not named in the
   * switch gets the flat builder. The spec passed back is the one returned by the builder's
   * addRate and with calls.
   */
  public TariffSpecification createTariff(BrokerContext context, TariffType type)
  {
    TariffSpecification spec = new TariffSpecification(context.getBroker(), PowerType.CONSUMPTION);

    switch(type)
    {
      case FLATRATEwWD:
        spec = createFlatwWD(spec);
        break;
      case DAYNIGHT:
        spec = createDayNight(spec);
        break;
      case DAYNIGHTwWD:
        spec = createDayNightwWD(spec);
        break;
      case DAYNIGHTINV:
        spec = createDayNightInv(spec);
        break;
      case DAYNIGHTINVwWD:
        spec = createDayNightInvwWD(spec);
        break;
      case WEEKWEEKEND:
        spec = createWeekWeekend(spec);
        break;
      case WEEKWEEKENDwWD:
        spec = createWeekWeekendwWD(spec);
        break;
      case WEEKWEEKENDINV:
        spec = createWeekWeekendInv(spec);
        break;
      case WEEKWEEKENDINVwWD:
        spec = createWeekWeekendInvwWD(spec);
        break;
      case DAYNIGHTWEEKWEEKEND:
        spec = createDayNightWeekWeekend(spec);
        break;
      case DAYNIGHTWEEKWEEKENDwWD:
        spec = createDayNightWeekWeekendwWD(spec);
        break;
      default:
        spec = createFlat(spec);
        break;
    }

    return spec;
  }

  public double getEpsilon()
  {
    return epsilon;
  }

  public double getLowEpsilon()
  {
    return lowEpsilon;
  }

  public double getHighEpsilon()
  {
    return highEpsilon;
  }

  public double getMean()
  {
    return meanFlat;
  }

  public void setEpsilon(double value)
  {
    epsilon = value;
  }

  /**
   * Shrinks only epsilon, by a third each call: 0.05 becomes about 0.0333, then 0.0222; lowEpsilon
   * and highEpsilon stay as they are.
   */
  public void cutProfit()
  {
    this.epsilon /= 1.5;
  }

  public void setLowEpsilon(double value)
  {
    lowEpsilon = value;
  }

  public void setHighEpsilon(double value)
  {
    highEpsilon = value;
  }

  /**
   * Sets oldMeanFlat first, so later updatePrediction calls compare against the mean this tariff
   * was priced from. The single rate is meanFlat minus epsilon with no fixedPerKwh: meanFlat -0.05
   * and epsilon 0.05 give -0.10. The Old rate figure is only printed.
   */
  private TariffSpecification createFlat( TariffSpecification spec )
  {
    oldMeanFlat = meanFlat;

    System.out.println("Old rate: " + (meanFlat + fixedPerKwh) * (1 + epsilon) + " New rate: " + (meanFlat - epsilon)); 
    // create a Rate for consumption
    double value = meanFlat - epsilon;

    System.out.println("value FlatRat Tariff " + value + " Mean Flat: " +  meanFlat );
    Rate rate = new Rate().withValue(value);
 
    // add it to the TariffSpecification 
    spec = spec.addRate(rate);

    return spec;
  }

  /**
   * Same rate and baseline as createFlat, plus the minimum duration and the negative
   * early-withdraw payment.
   */
  private TariffSpecification createFlatwWD( TariffSpecification spec )
  {
    oldMeanFlat = meanFlat;
 
    System.out.println("Old rate: " + (meanFlat + fixedPerKwh) * (1 + epsilon) + " New rate: " + (meanFlat - epsilon)); 
    // create a Rate for consumption
    double value = meanFlat - epsilon;

    Rate rate = new Rate().withValue(value);

    // add it to the TariffSpecification 
    spec = spec.addRate(rate);

    // set minimum duration
    spec = spec.withMinDuration(duration); 

    // add a material disincentive to withdraw early
    spec = spec.withEarlyWithdrawPayment(withdrawalFee);

    return spec;
  }

  /**
   * Day rate over DAYSTART..DAYEND at epsilon, night rate over NIGHTSTART..NIGHTEND at
   * highEpsilon, each from its window mean plus fixedPerKwh. Example: meanDay -0.05 gives (-0.05 -
   * 0.06) * 1.05 = -0.1155; meanNight -0.04 gives -0.10 * 1.075 = -0.1075.
   */
  private TariffSpecification createDayNight( TariffSpecification spec )
  {
    double dayValue = (meanDay + fixedPerKwh) * (1 + epsilon);

    Rate dayRate = new Rate().withValue(dayValue).withDailyBegin(DAYSTART).withDailyEnd(DAYEND);
    spec = spec.addRate(dayRate);

    double nightValue = (meanNight + fixedPerKwh) * (1 + highEpsilon);
    Rate nightRate = new Rate().withValue(nightValue).withDailyBegin(NIGHTSTART).withDailyEnd(NIGHTEND);
    spec = spec.addRate(nightRate);

    return spec;
  }

  /**
   * Rates as in createDayNight, plus minimum duration and early-withdraw payment.
   */
  private TariffSpecification createDayNightwWD( TariffSpecification spec )
  {
    double dayValue = (meanDay + fixedPerKwh) * (1 + epsilon);

    Rate dayRate = new Rate().withValue(dayValue).withDailyBegin(DAYSTART).withDailyEnd(DAYEND);
    spec = spec.addRate(dayRate);

    double nightValue = (meanNight + fixedPerKwh) * (1 + highEpsilon);
    Rate nightRate = new Rate().withValue(nightValue).withDailyBegin(NIGHTSTART).withDailyEnd(NIGHTEND);
    spec = spec.addRate(nightRate);

    // set minimum duration
    spec = spec.withMinDuration(duration); 

    // add a material disincentive to withdraw early
    spec = spec.withEarlyWithdrawPayment(withdrawalFee);

    return spec;
  }

  /**
   * Margins swapped relative to createDayNight: highEpsilon on the day rate, epsilon on the night
   * rate.
   */
  private TariffSpecification createDayNightInv( TariffSpecification spec )
  {
    double dayValue = (meanDay + fixedPerKwh) * (1 + highEpsilon);

    Rate dayRate = new Rate().withValue(dayValue).withDailyBegin(DAYSTART).withDailyEnd(DAYEND);
    spec = spec.addRate(dayRate);

    double nightValue = (meanNight + fixedPerKwh) * (1 + epsilon);
    Rate nightRate = new Rate().withValue(nightValue).withDailyBegin(NIGHTSTART).withDailyEnd(NIGHTEND);
    spec = spec.addRate(nightRate);

    return spec;
  }

  /**
   * Rates as in createDayNightInv, plus minimum duration and early-withdraw payment.
   */
  private TariffSpecification createDayNightInvwWD( TariffSpecification spec )
  {
    double dayValue = (meanDay + fixedPerKwh) * (1 + highEpsilon);

    Rate dayRate = new Rate().withValue(dayValue).withDailyBegin(DAYSTART).withDailyEnd(DAYEND);
    spec = spec.addRate(dayRate);

    double nightValue = (meanNight + fixedPerKwh) * (1 + epsilon);
    Rate nightRate = new Rate().withValue(nightValue).withDailyBegin(NIGHTSTART).withDailyEnd(NIGHTEND);
    spec = spec.addRate(nightRate);

    // set minimum duration
    spec = spec.withMinDuration(duration); 

    // add a material disincentive to withdraw early
    spec = spec.withEarlyWithdrawPayment(withdrawalFee);

    return spec;
  }

  /**
   * Weekday rate MON..FRI from meanWeek at epsilon, weekend rate SAT..SUN from meanWeekend at
   * highEpsilon, both with fixedPerKwh added first.
   */
  private TariffSpecification createWeekWeekend( TariffSpecification spec )
  {
    double weekValue = (meanWeek + fixedPerKwh) * (1 + epsilon);
    Rate weekRate = new Rate().withValue(weekValue).withWeeklyBegin(MON).withWeeklyEnd(FRI);
    spec = spec.addRate(weekRate);

    double weekendValue = (meanWeekend + fixedPerKwh) * (1 + highEpsilon);
    Rate weekendRate = new Rate().withValue(weekendValue).withWeeklyBegin(SAT).withWeeklyEnd(SUN);
    spec = spec.addRate(weekendRate);

    return spec;
  }

  /**
   * Rates as in createWeekWeekend, plus minimum duration and early-withdraw payment.
   */
  private TariffSpecification createWeekWeekendwWD( TariffSpecification spec )
  {
    double weekValue = (meanWeek + fixedPerKwh) * (1 + epsilon);
    Rate weekRate = new Rate().withValue(weekValue).withWeeklyBegin(MON).withWeeklyEnd(FRI);
    spec = spec.addRate(weekRate);

    double weekendValue = (meanWeekend + fixedPerKwh) * (1 + highEpsilon);
    Rate weekendRate = new Rate().withValue(weekendValue).withWeeklyBegin(SAT).withWeeklyEnd(SUN);
    spec = spec.addRate(weekendRate);

    // set minimum duration
    spec = spec.withMinDuration(duration); 

    // add a material disincentive to withdraw early
    spec = spec.withEarlyWithdrawPayment(withdrawalFee);

    return spec;
  }

  /**
   * Margins swapped relative to createWeekWeekend: highEpsilon on weekdays, epsilon on the
   * weekend.
   */
  private TariffSpecification createWeekWeekendInv( TariffSpecification spec )
  {
    double weekValue = (meanWeek + fixedPerKwh) * (1 + highEpsilon);
    Rate weekRate = new Rate().withValue(weekValue).withWeeklyBegin(MON).withWeeklyEnd(FRI);
    spec = spec.addRate(weekRate);

    double weekendValue = (meanWeekend + fixedPerKwh) * (1 + epsilon);
    Rate weekendRate = new Rate().withValue(weekendValue).withWeeklyBegin(SAT).withWeeklyEnd(SUN);
    spec = spec.addRate(weekendRate);

    return spec;
  }

  /**
   * Rates as in createWeekWeekendInv, plus minimum duration and early-withdraw payment.
   */
  private TariffSpecification createWeekWeekendInvwWD( TariffSpecification spec )
  {
    double weekValue = (meanWeek + fixedPerKwh) * (1 + highEpsilon);
    Rate weekRate = new Rate().withValue(weekValue).withWeeklyBegin(MON).withWeeklyEnd(FRI);
    spec = spec.addRate(weekRate);

    double weekendValue = (meanWeekend + fixedPerKwh) * (1 + epsilon);
    Rate weekendRate = new Rate().withValue(weekendValue).withWeeklyBegin(SAT).withWeeklyEnd(SUN);
    spec = spec.addRate(weekendRate);

    // set minimum duration
    spec = spec.withMinDuration(duration);

    // add a material disincentive to withdraw early
    spec = spec.withEarlyWithdrawPayment(withdrawalFee);


    return spec;
  }

  /**
   * Four rates, each bounded by a weekday range and an hour range. Prices come from meanWeek or
   * meanWeekend, not meanDay or meanNight, so day and night rates in one range differ only by
   * margin: lowEpsilon for weekday day, epsilon for weekday night and weekend day, highEpsilon for
   * weekend night.
   */
  private TariffSpecification createDayNightWeekWeekend( TariffSpecification spec )
  {
    double dayWeekValue = (meanWeek + fixedPerKwh) * (1 + lowEpsilon);
    Rate dayWeekRate = new Rate().withValue(dayWeekValue).withWeeklyBegin(MON).withWeeklyEnd(FRI).withDailyBegin(DAYSTART).withDailyEnd(DAYEND);
    spec = spec.addRate(dayWeekRate);

    double nightWeekValue = (meanWeek + fixedPerKwh) * (1 + epsilon);
    Rate nightWeekRate = new Rate().withValue(nightWeekValue).withWeeklyBegin(MON).withWeeklyEnd(FRI).withDailyBegin(NIGHTSTART).withDailyEnd(NIGHTEND);
    spec = spec.addRate(nightWeekRate);

    double dayWeekendValue = (meanWeekend + fixedPerKwh) * (1 + epsilon);
    Rate dayWeekendRate = new Rate().withValue(dayWeekendValue).withWeeklyBegin(SAT).withWeeklyEnd(SUN).withDailyBegin(DAYSTART).withDailyEnd(DAYEND);
    spec = spec.addRate(dayWeekendRate);

    double nightWeekendValue = (meanWeekend + fixedPerKwh) * (1 + highEpsilon);
    Rate nightWeekendRate = new Rate().withValue(nightWeekendValue).withWeeklyBegin(SAT).withWeeklyEnd(SUN).withDailyBegin(NIGHTSTART).withDailyEnd(NIGHTEND);
    spec = spec.addRate(nightWeekendRate);

    return spec;
  }

  /**
   * Rates as in createDayNightWeekWeekend, plus minimum duration and early-withdraw payment.
   */
  private TariffSpecification createDayNightWeekWeekendwWD( TariffSpecification spec )
  {
    double dayWeekValue = (meanWeek + fixedPerKwh) * (1 + lowEpsilon);
    Rate dayWeekRate = new Rate().withValue(dayWeekValue).withWeeklyBegin(MON).withWeeklyEnd(FRI).withDailyBegin(DAYSTART).withDailyEnd(DAYEND);
    spec = spec.addRate(dayWeekRate);

    double nightWeekValue = (meanWeek + fixedPerKwh) * (1 + epsilon);
    Rate nightWeekRate = new Rate().withValue(nightWeekValue).withWeeklyBegin(MON).withWeeklyEnd(FRI).withDailyBegin(NIGHTSTART).withDailyEnd(NIGHTEND);
    spec = spec.addRate(nightWeekRate);

    double dayWeekendValue = (meanWeekend + fixedPerKwh) * (1 + epsilon);
    Rate dayWeekendRate = new Rate().withValue(dayWeekendValue).withWeeklyBegin(SAT).withWeeklyEnd(SUN).withDailyBegin(DAYSTART).withDailyEnd(DAYEND);
    spec = spec.addRate(dayWeekendRate);

    double nightWeekendValue = (meanWeekend + fixedPerKwh) * (1 + highEpsilon);
    Rate nightWeekendRate = new Rate().withValue(nightWeekendValue).withWeeklyBegin(SAT).withWeeklyEnd(SUN).withDailyBegin(NIGHTSTART).withDailyEnd(NIGHTEND);
    spec = spec.addRate(nightWeekendRate);

    // set minimum duration
    spec = spec.withMinDuration(duration); 

    // add a material disincentive to withdraw early
    spec = spec.withEarlyWithdrawPayment(withdrawalFee);

    return spec;
  }

  /**
   * Averages every entry from index 1 on of every timeslot in hours 0..DayHours-1 of every day,
   * then turns it into a negated per-kWh figure less the fee. Example: average 50.0 and fee 0.01
   * give -0.05 - 0.01 = -0.06. With no values counted, 0/0 yields NaN.
   */
  public double calculateMean(PredictedClearingPrice[] prediction, double fee)
  {
    int numValues = 0;
    double sum = 0;
    double[] timeslot;

    System.out.println("calculateMean");
    System.out.println("length of p: " + prediction.length); 

    for(int i = 0; i < prediction.length; i++)
    {
      System.out.println("i : " + i + "p[i].DayHours: " + prediction[i].DayHours);

      int j = 0;
      while(j < prediction[i].DayHours)
      {
        timeslot = prediction[i].getPredictedClearingPrice(j);
        // Entry 0 of each timeslot is left out of all the update means; the window helpers below
        // read only entries 1 and 2.
        for ( int k = 1; k < timeslot.length; ++k )
        {
          numValues += 1;
          sum += timeslot[k]; 
        }
        j++;
      }
    }

    System.out.println("sum/numValues*0.001 = " + (sum/numValues)*0.001 + " - fee: " + fee);
    return -(sum / numValues) * 0.001 - fee; // convert from MWh to kWh & negate 
  }

  /**
   * Hours DAYSTART up to but not including DAYEND (6..18) of every day, read without checking
   * DayHours.
   */
  private double calculateMeanDay(PredictedClearingPrice[] prediction, double fee)
  {
    int numValues = 0;
    double sum = 0;
    double[] timeslot;

    for(int i = 0; i < prediction.length; i++)
    {
      for(int j = DAYSTART; j < DAYEND; j++)
      {
        timeslot = prediction[i].getPredictedClearingPrice(j);
        for ( int k = 1; k < timeslot.length; ++k )
        {
          numValues += 1;
          sum += timeslot[k]; 
        }
      }
    }

    return -(sum / numValues) * 0.001 - fee; // convert from MWh to kWh & negate 
  }

  /**
   * Reads only entries 1 and 2 of each timeslot, so each must have at least three. End is
   * exclusive, except that start == end averages that single hour over all days. Out-of-range
   * bounds give 0.0. If start is after end the hours wrap past midnight.
   */
  private double calculateMeanofHours(int start, int end)
  {
    // No fee is subtracted here or in the other window helpers, unlike the means update stores.
    System.out.println("calculateMeanofHours start " + start + " end " + end);
    debugLog.info("calculateMeanofHours start " + start + " end " + end);

    double sum = 0;
    int numValues = 0;

    double[] timeslot;

    if(start >= 0 && end <= 23)
    {
      if(start == end)
      {
        for(int i = 0; i < marketPrediction.length; i++)
        {
          timeslot = marketPrediction[i].getPredictedClearingPrice(start); 

          System.out.println("timeslot price " + timeslot[1] + timeslot[2]);
          debugLog.info("timeslot price " + timeslot[1] + timeslot[2]);

          sum += timeslot[1];
          sum += timeslot[2];
          numValues += 2;
        }
        return -(sum / numValues) * 0.001; // convert from MWh to kWh & negate 
      }
      else
      {
        for(int i = 0; i < marketPrediction.length; i++)
        {
          // Steps modulo 24 until it reaches end, so 20 to 5 visits 20, 21, 22, 23, 0, 1, 2, 3, 4:
          // nine hours per day.
          for(int j = start; j != end; j = (j + 1) % 24)
          {
            timeslot = marketPrediction[i].getPredictedClearingPrice(j); 

            System.out.println("timeslot price " + timeslot[1] + timeslot[2]);
            debugLog.info("timeslot price " + timeslot[1] + timeslot[2]);

            sum += timeslot[1];
            sum += timeslot[2];
            numValues += 2;
          } 
        }
        return -(sum / numValues) * 0.001; // convert from MWh to kWh & negate 
      }
    }
    return 0.0;
  }

  /**
   * Days index marketPrediction directly, and end must not exceed its length or the result is 0.0.
   * End is exclusive unless start == end, which averages that one day.
   */
  private double calculateMeanofDays(int start, int end)
  {
    // Each chosen day contributes entries 1 and 2 of each of its DayHours timeslots, with no fee.
    double sum = 0;
    int numValues = 0;
    double[] timeslot;

    System.out.println("calculateMeanofDays start " + start + " end " + end);
    debugLog.info("calculateMeanofDays start " + start + " end " + end);

    if(start >= 0 && end <= marketPrediction.length)
    {
      if(start == end)
      {
        for(int j = 0; j < marketPrediction[start].DayHours; j++)
        {
          timeslot = marketPrediction[start].getPredictedClearingPrice(j); 

          System.out.println(j + ": timeslot price " + timeslot[1] + " " + timeslot[2]);
          debugLog.info(j + ": timeslot price " + timeslot[1] + " " + timeslot[2]);

          sum += timeslot[1];
          sum += timeslot[2];
          numValues += 2;
        }
        return -(sum / numValues) * 0.001; // convert from MWh to kWh & negate 
      }
      else
      {
        // A start above end skips this loop, leaving no values and a NaN result.
        for(int i = start; i < end; i++)
        {
          for(int j = 0; j < marketPrediction[i].DayHours; j++)
          {
            timeslot = marketPrediction[i].getPredictedClearingPrice(j); 

            System.out.println(j + ": timeslot price " + timeslot[1] + " " + timeslot[2]);
            debugLog.info(j + ": timeslot price " + timeslot[1] + " " + timeslot[2]);

            sum += timeslot[1];
            sum += timeslot[2];
            numValues += 2;
          } 
        }
        System.out.println("sum: " + sum + " numValues: " + numValues);
        return -(sum / numValues) * 0.001; // convert from MWh to kWh & negate 
      }
    }
    return 0.0;
  }

  /**
   * Days are end-exclusive but hours are end-inclusive, wrapping past midnight when hEnd is
   * below hStart. For example, days 1..3 with hours 6..8
   * average days 1 and 2 over hours 6, 7 and 8. Bounds outside the checks give 0.0.
   */
  private double calculateMeanofDaysHours(int dStart, int dEnd, int hStart, int hEnd)
  {
    // Called only from evaluateTariff, with the weekly begin already reduced by 1.
    double sum = 0;
    int numValues = 0;
    double[] timeslot;

    System.out.println("calculateMeanofDays weeklystart " + dStart + " weeklyend " + dEnd);
    debugLog.info("calculateMeanofDays weeklystart " + dStart + " weeklyend " + dEnd);
    System.out.println("calculateMeanofDays dailystart " + hStart + " dailyend " + hEnd);
    debugLog.info("calculateMeanofDays dailystart " + hStart + " dailyend " + hEnd);

    if(dStart >= 0 && dEnd <= marketPrediction.length && hStart >= 0 && hEnd <= 23)
    {
      for(int i = dStart; i < dEnd; i++)
      {
        // The bound gains 24 when the window wraps and j % 24 folds it back: hours 20..5 visit
        // 20-23 then 0-5, ten hours, one more than calculateMeanofHours gives for the same bounds.
        for(int j = hStart; j <= hEnd + (hEnd < hStart ? 24 : 0); j++)
        {
          timeslot = marketPrediction[i].getPredictedClearingPrice(j % 24); 

          System.out.println("timeslot price " + timeslot[1] + timeslot[2]);
          debugLog.info("timeslot price " + timeslot[1] + timeslot[2]);

          sum += timeslot[1];
          sum += timeslot[2];
          numValues += 2;
        } 
      }
      return -(sum / numValues) * 0.001; // convert from MWh to kWh & negate 
    }
    return 0.0;
  }

  /**
   * Night is hours 0..DAYSTART-1 plus DAYEND up to DayHours-1 of each day, so with 24 hours it
   * covers 0..5 and 19..23.
   */
  private double calculateMeanNight(PredictedClearingPrice[] prediction, double fee)
  {
    int numValues = 0;
    double sum = 0;
    double[] timeslot;

    for(int i = 0; i < prediction.length; i++)
    {
      // hours before the day period
      for(int j = 0; j < DAYSTART; j++)
      {
        timeslot = prediction[i].getPredictedClearingPrice(j);
        for ( int k = 1; k < timeslot.length; ++k )
        {
          numValues += 1;
          sum += timeslot[k]; 
        }
      }
      // hours from the end of the day period
      for(int j = DAYEND; j < prediction[i].DayHours; j++)
      {
        timeslot = prediction[i].getPredictedClearingPrice(j);
        for ( int k = 1; k < timeslot.length; ++k )
        {
          numValues += 1;
          sum += timeslot[k]; 
        }
      }
    }

    return -(sum / numValues) * 0.001 - fee; // convert from MWh to kWh & negate 
  }

  /**
   * Weekdays are prediction entries 0..4, so the array needs at least five entries.
   */
  private double calculateMeanWeek(PredictedClearingPrice[] prediction, double fee)
  {
    int numValues = 0;
    double sum = 0;
    double[] timeslot;

    for(int i = 0; i < 5; i++)
    {
      for(int j = 0; j < prediction[i].DayHours; j++)
      {
        timeslot = prediction[i].getPredictedClearingPrice(j);
        for ( int k = 1; k < timeslot.length; ++k )
        {
          numValues += 1;
          sum += timeslot[k]; 
        }
      }
    }

    return -(sum / numValues) * 0.001 - fee; // convert from MWh to kWh & negate 
  }

  /**
   * Weekend is entries 5 and 6, so the array needs at least seven.
   */
  private double calculateMeanWeekend(PredictedClearingPrice[] prediction, double fee)
  {
    int numValues = 0;
    double sum = 0;
    double[] timeslot;

    for(int i = 5; i < 7; i++)
    {
      for(int j = 0; j < prediction[i].DayHours; j++)
      {
        timeslot = prediction[i].getPredictedClearingPrice(j);
        for ( int k = 1; k < timeslot.length; ++k )
        {
          numValues += 1;
          sum += timeslot[k]; 
        }
      }
    }

    return -(sum / numValues) * 0.001 - fee; // convert from MWh to kWh & negate 
  }

  /**
   * Stores the array before computing, so the window helpers evaluateTariff calls read the same
   * prediction these means come from; oldMeanFlat is left alone, keeping the baseline for
   * updateTariffs.
   */
  private void update(PredictedClearingPrice[] prediction, double fee)
  {
    marketPrediction = prediction;

    meanFlat = calculateMean(prediction, fee);
    meanDay = calculateMeanDay(prediction, fee);
    meanNight = calculateMeanNight(prediction, fee);
    meanWeek = calculateMeanWeek(prediction, fee);
    meanWeekend = calculateMeanWeekend(prediction, fee);
  }

  /**
   * oldMeanFlat starts at 0.0, so before any baseline is recorded a negative meanFlat returns
   * true.
   */
  private boolean updateTariffs()
  {
    System.out.println("\n\nCurrent Mean: " + meanFlat + " Old Mean: " + oldMeanFlat);
    if(meanFlat < oldMeanFlat)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
}
