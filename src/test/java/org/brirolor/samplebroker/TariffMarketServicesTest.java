/*
 * Checks the wind, solar and battery tariff services against the game GameFixture plays. Each
 * service published its single-rate tariff in the first timeslot, and the production predictions
 * respond to changes in the weather forecast. withForecast routes an altered copy of the last
 * forecast through the MessageDispatcher and takes a prediction. In a finally block it routes the
 * unaltered predictions back, so later tests see the repository as the game left it. The battery
 * test gathers every BalancingOrder sent during the game and compares their text.
 */
package org.brirolor.samplebroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;
import java.util.function.UnaryOperator;

import org.brirolor.common.TariffSpecification;
import org.brirolor.common.WeatherForecast;
import org.brirolor.common.WeatherForecastPrediction;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.msg.BalancingOrder;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.core.MessageDispatcher;
import org.junit.jupiter.api.Test;

/** 012's production and storage tariff services in the test game. */
class TariffMarketServicesTest
{
  // The broker's tariff of the type with the single rate that it sent at the start.
  private static TariffSpecification publishedAtTheStart (PowerType type, double rate)
  {
    // orElseThrow throws NoSuchElementException when no such tariff was sent, so each call is
    // itself an assertion.
    return GameFixture.sent(TariffSpecification.class, GameFixture.FIRST_TIMESLOT).stream()
        .filter(spec -> spec.getPowerType() == type && spec.getRates().size() == 1
                && spec.getRates().get(0).getValue() == rate)
        .findFirst().orElseThrow();
  }

  // The first timeslot open after the game that starts at noon.
  private static int noonAfterTheGame ()
  {
    TimeslotRepo timeslots = GameFixture.bean(TimeslotRepo.class);
    int target = GameFixture.FIRST_TIMESLOT + GameFixture.TIMESLOTS;
    // Steps forward one timeslot at a time from the first timeslot after the game until slotInDay
    // is 12.
    while (timeslots.findBySerialNumber(target).slotInDay() != 12)
      target++;
    return target;
  }

  // The last forecast's prediction for the target timeslot.
  private static WeatherForecastPrediction forecastFor (int target)
  {
    List<WeatherForecast> forecasts = GameFixture.received(WeatherForecast.class);
    WeatherForecast last = forecasts.get(forecasts.size() - 1);
    return last.getPredictions().stream()
        .filter(p -> p.getForecastTime() == target - last.getTimeslotIndex())
        .findFirst().orElseThrow();
  }

  // A prediction made while the repository holds the last forecast with its prediction for the
  // target changed as given.
  private static double withForecast (int target, UnaryOperator<WeatherForecastPrediction> change,
                                      DoubleSupplier prediction)
  {
    MessageDispatcher dispatcher = GameFixture.bean(MessageDispatcher.class);
    // The predictions are copied before anything is changed, so the finally block can restore the
    // originals.
    List<WeatherForecastPrediction> last = new ArrayList<>(GameFixture.bean(WeatherRepository.class)
        .getWeatherForecastPredictionByTimeslot().values());
    List<WeatherForecastPrediction> changed = new ArrayList<>();
    int forecastTime = forecastFor(target).getForecastTime();
    // Only the prediction for the target's forecast time is altered; every other hour passes
    // through unchanged.
    last.forEach(p -> changed.add(p.getForecastTime() == forecastTime ? change.apply(p) : p));
    dispatcher.route(new WeatherForecast(0, changed));
    try {
      return prediction.getAsDouble();
    }
    finally {
      dispatcher.route(new WeatherForecast(0, last));
    }
  }

  @Test
  void windTariffAtTheStartAndPredictionsFromTheWindForecast ()
  {
    publishedAtTheStart(PowerType.WIND_PRODUCTION, 0.01);
    TariffMarketWindProductionService wind = GameFixture.bean(TariffMarketWindProductionService.class);
    int target = noonAfterTheGame();
    double predicted = wind.predictWindProductionMWh(target);
    double twiceTheWind = withForecast(target,
        p -> new WeatherForecastPrediction(p.getForecastTime(), p.getTemperature(),
                                           2 * p.getWindSpeed(), p.getWindDirection(),
                                           p.getCloudCover()),
        () -> wind.predictWindProductionMWh(target));
    assertNotEquals(0.0, predicted);
    // Doubling the wind speed must exactly double the predicted MWh.
    assertEquals(2 * predicted, twiceTheWind, 1e-9);
  }

  @Test
  void solarTariffAtTheStartAndPredictionsFromTheCloudForecast ()
  {
    publishedAtTheStart(PowerType.SOLAR_PRODUCTION, 0.009);
    TariffMarketSolarProductionService solar = GameFixture.bean(TariffMarketSolarProductionService.class);
    int target = noonAfterTheGame();
    double cloudCover = forecastFor(target).getCloudCover();
    double predicted = solar.predictSolarProductionMWh(target);
    double clearSky = withForecast(target,
        p -> new WeatherForecastPrediction(p.getForecastTime(), p.getTemperature(),
                                           p.getWindSpeed(), p.getWindDirection(), 0.0),
        () -> solar.predictSolarProductionMWh(target));
    assertNotEquals(0.0, predicted);
    // Relation between the cloudy and clear-sky predictions: with cloud cover 0.4, for example,
    // the prediction is the clear-sky value divided by 1.2.
    assertEquals(clearSky / (0.5 * cloudCover + 1), predicted, 1e-9);
  }

  @Test
  void batteryTariffAtTheStartAndItsTwoBalancingOrdersTwoTimeslotsLater ()
  {
    long tariff = publishedAtTheStart(PowerType.BATTERY_STORAGE, -0.4).getId();
    List<String> orders = new ArrayList<>();
    // Collects the orders of every game timeslot in order, so the list must hold exactly these two
    // orders and no others.
    for (int t = GameFixture.FIRST_TIMESLOT; t < GameFixture.FIRST_TIMESLOT + GameFixture.TIMESLOTS; t++)
      GameFixture.sent(BalancingOrder.class, t).forEach(order -> orders.add(order.toString()));
    List<String> expected = List.of(
        "BalancingOrder(Sample, tariff " + tariff + ", ratio 1.4, price 0.6)",
        "BalancingOrder(Sample, tariff " + tariff + ", ratio -0.4, price -0.15)");
    assertEquals(expected, orders);
    // Both balancing orders were sent in the third game timeslot.
    assertEquals(2, GameFixture.sent(BalancingOrder.class, GameFixture.FIRST_TIMESLOT + 2).size());
  }
}
