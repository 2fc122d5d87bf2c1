package org.brirolor.samplebroker.core;

import java.io.IOException;
import java.util.Properties;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.brirolor.server.GameServer;
import org.brirolor.server.PriceModelServer;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the broker: reads the settings (broker.properties, overridden by
 * name=value arguments), builds the Spring context, logs in to the game
 * server and plays the game to its end.
 */
public class BrokerMain
{
  private static Logger log = Logger.getLogger(BrokerMain.class);

  public static void main (String[] args)
  {
    Properties overrides = new Properties();
    for (String arg : args) {
      int eq = arg.indexOf('=');
      if (eq > 0)
        overrides.setProperty(arg.substring(0, eq).replaceFirst("^-+", ""), arg.substring(eq + 1));
    }
    play(overrides).close();
    System.exit(0);
  }

  /**
   * Plays one game against the game-server stand-in and returns the broker's
   * context as the game left it.
   */
  public static AnnotationConfigApplicationContext play (Properties overrides)
  {
    return play(overrides, GameServer::new);
  }

  /**
   * Plays one game against the server that the settings make.
   */
  public static AnnotationConfigApplicationContext play (Properties overrides,
      Function<Properties, GameServer> servers)
  {
    AnnotationConfigApplicationContext context =
        new AnnotationConfigApplicationContext(BrokerConfiguration.class);
    BrokerPropertiesService properties = context.getBean(BrokerPropertiesService.class);
    properties.setProperties(overrides);
    PriceModelServer model = startPriceModel(properties);
    GameServer server = servers.apply(properties.getProperties());
    context.getBean(BrokerContextService.class).login(server);
    server.play();
    if (model != null)
      model.stop();
    log.info("game over");
    return context;
  }

  // The price-model stand-in, on the port the broker's model client uses; without it (the port
  // is taken) the broker uses whatever serves there, or goes on without predictions.
  private static PriceModelServer startPriceModel (BrokerPropertiesService properties)
  {
    int port = properties.getIntegerProperty(
        "wholesaleMarketWithPredictionService.modelServerPort", 50051);
    try {
      return PriceModelServer.start(port);
    }
    catch (IOException ioe) {
      log.warn("price model not started on port " + port + ": " + ioe.getMessage());
      return null;
    }
  }
}
