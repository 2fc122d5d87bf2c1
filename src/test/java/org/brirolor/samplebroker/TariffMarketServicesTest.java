package org.brirolor.samplebroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brirolor.common.WeatherForecast;
import org.brirolor.common.WeatherForecastPrediction;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.core.MessageDispatcher;
import org.brirolor.server.GameServer;
import org.junit.jupiter.api.Test;

/** 012's production and storage tariff services in the test game. */
class TariffMarketServicesTest
{
  private static final String BROKER = "Sample";

  // What the server logged while it took the messages the broker sent in the timeslot.
  private static List<String> serverTook (int timeslot)
  {
    List<String> log = GameFixture.log(GameServer.class);
    return log.subList(log.indexOf("timeslot " + timeslot + " complete"),
                       log.indexOf("timeslot " + (timeslot + 1) + " complete"));
  }

  // The id of the broker's tariff of the type that the server published from the timeslot.
  private static String publishedIn (int timeslot, PowerType type)
  {
    Pattern published = Pattern.compile("published: TariffSpec\\((\\d+), " + BROKER + ", " + type + ",");
    for (String line : serverTook(timeslot)) {
      Matcher matcher = published.matcher(line);
      if (matcher.lookingAt())
        return matcher.group(1);
    }
    throw new AssertionError("no " + type + " tariff published in timeslot " + timeslot);
  }

  // The first timeslot open after the game that starts at noon.
  private static int noonAfterTheGame ()
  {
    TimeslotRepo timeslots = GameFixture.bean(TimeslotRepo.class);
    int target = GameFixture.FIRST_TIMESLOT + GameFixture.TIMESLOTS;
    while (timeslots.findBySerialNumber(target).slotInDay() != 12)
      target++;
    return target;
  }

  // A prediction made while the repository holds the last forecast changed as given.
  private static double withForecast (UnaryOperator<WeatherForecastPrediction> change,
                                      DoubleSupplier prediction)
  {
    MessageDispatcher dispatcher = GameFixture.bean(MessageDispatcher.class);
    List<WeatherForecastPrediction> last = new ArrayList<>(GameFixture.bean(WeatherRepository.class)
        .getWeatherForecastPredictionByTimeslot().values());
    List<WeatherForecastPrediction> changed = new ArrayList<>();
    last.forEach(p -> changed.add(change.apply(p)));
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
    publishedIn(GameFixture.FIRST_TIMESLOT, PowerType.WIND_PRODUCTION);
    TariffMarketWindProductionService wind = GameFixture.bean(TariffMarketWindProductionService.class);
    int target = noonAfterTheGame();
    double predicted = wind.predictWindProductionMWh(target);
    double twiceTheWind = withForecast(p -> new WeatherForecastPrediction(
        p.getForecastTime(), 2 * p.getWindSpeed(), p.getCloudCover()),
        () -> wind.predictWindProductionMWh(target));
    assertNotEquals(0.0, predicted);
    assertEquals(2 * predicted, twiceTheWind, 1e-9);
  }

  @Test
  void solarTariffAtTheStartAndPredictionsFromTheCloudForecast ()
  {
    publishedIn(GameFixture.FIRST_TIMESLOT, PowerType.SOLAR_PRODUCTION);
    TariffMarketSolarProductionService solar = GameFixture.bean(TariffMarketSolarProductionService.class);
    int target = noonAfterTheGame();
    double cloudCover = GameFixture.bean(WeatherRepository.class)
        .getWeatherForecastPredictionByTimeslot().get(12).getCloudCover();
    double predicted = solar.predictSolarProductionMWh(target);
    double clearSky = withForecast(p -> new WeatherForecastPrediction(
        p.getForecastTime(), p.getWindSpeed(), 0.0),
        () -> solar.predictSolarProductionMWh(target));
    assertNotEquals(0.0, predicted);
    assertEquals(clearSky / (0.5 * cloudCover + 1), predicted, 1e-9);
  }

  @Test
  void batteryTariffAtTheStartAndItsTwoBalancingOrdersTwoTimeslotsLater ()
  {
    String tariff = publishedIn(GameFixture.FIRST_TIMESLOT, PowerType.BATTERY_STORAGE);
    List<String> orders = new ArrayList<>();
    for (int timeslot = GameFixture.FIRST_TIMESLOT; timeslot < GameFixture.FIRST_TIMESLOT + 4; timeslot++)
      serverTook(timeslot).stream().filter(line -> line.contains("BalancingOrder"))
          .forEach(line -> orders.add(line));
    assertEquals(List.of(
        "accepted from Sample: BalancingOrder(Sample, tariff " + tariff + ", ratio 1.4, price 0.6)",
        "accepted from Sample: BalancingOrder(Sample, tariff " + tariff + ", ratio -0.4, price -0.15)"),
        orders);
    assertTrue(serverTook(GameFixture.FIRST_TIMESLOT + 2).containsAll(orders));
  }
}
