/*
 * Connects the broker to the game server and drives its services. login builds the Broker,
 * registers this object and every bean with the dispatcher, and initializes each Initializable
 * bean before it logs in, so handlers are in place when the first message arrives. Each server
 * message goes through receive to the dispatcher, and a TimeslotComplete then triggers activate on
 * every Activatable bean. The Competition and TimeslotUpdate handlers store the base time, broker
 * list and current timeslot that the BrokerContext getters return.
 */
package org.brirolor.samplebroker.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.log4j.Logger;
import org.brirolor.common.Broker;
import org.brirolor.common.Competition;
import org.brirolor.common.msg.TimeslotComplete;
import org.brirolor.common.msg.TimeslotUpdate;
import org.brirolor.common.repo.CustomerRepo;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.interfaces.Activatable;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.brirolor.server.GameServer;
import org.joda.time.Instant;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * The broker's core: logs in to the game server, initializes the services,
 * passes each server message to the dispatcher and activates the services
 * once per timeslot.
 */
@Service
public class BrokerContextService implements BrokerContext
{
  private static Logger log = Logger.getLogger(BrokerContextService.class);

  @Autowired
  private ApplicationContext context;

  @Autowired
  private MessageDispatcher dispatcher;

  @Autowired
  private BrokerPropertiesService propertiesService;

  @Autowired
  private TimeslotRepo timeslotRepo;

  @Autowired
  private CustomerRepo customerRepo;

  /**
   * broker and server stay null until login runs; server being null is what makes sendMessage drop
   * messages.
   */
  private Broker broker;
  private Consumer<Object> server;
  private Instant baseTime;
  /**
   * Stays 0 until the first TimeslotUpdate is handled.
   */
  private int currentTimeslot = 0;
  private List<String> brokerList = new ArrayList<>();

  /**
   * Initializes every service, then logs in; the server's messages arrive
   * from then on.
   */
  public void login (GameServer gameServer)
  {
    broker = new Broker(propertiesService.getProperty("broker.username", "Sample"));
    // This object is registered first, and the dispatcher keeps handlers in registration order, so
    // its Competition and TimeslotUpdate handlers run before any other bean sees the same message.
    // Registering it again in the bean loop below adds no second entry.
    dispatcher.registerHandlers(this);
    for (String name : context.getBeanDefinitionNames())
      dispatcher.registerHandlers(context.getBean(name));
    // Services are set up before the login call because messages can flow as soon as the server
    // has the inbox.
    for (Initializable service : context.getBeansOfType(Initializable.class).values())
      service.initialize(this);
    // The returned consumer is the only path for outgoing messages; this::receive is the inbox for
    // incoming ones.
    server = gameServer.login(broker.getUsername(), this::receive);
    log.info("logged in as " + broker.getUsername());
  }

  /**
   * Takes a message from the server. When a timeslot is complete, every
   * service is activated.
   */
  public void receive (Object message)
  {
    dispatcher.route(message);
    // The TimeslotComplete is routed to its handlers first, so services are activated only after
    // they have seen it.
    if (message instanceof TimeslotComplete)
      activateServices(((TimeslotComplete) message).getTimeslotIndex());
  }

  private void activateServices (int timeslot)
  {
    log.info("activate timeslot " + timeslot);
    for (Activatable service : context.getBeansOfType(Activatable.class).values()) {
      // Each service has its own try block, so a RuntimeException in one is logged and the
      // remaining services are still activated for the timeslot; other throwables are not caught.
      try {
        service.activate(timeslot);
      }
      catch (RuntimeException re) {
        log.error(service.getClass().getSimpleName() + " failed in timeslot " + timeslot, re);
      }
    }
  }

  // ------------ core messages ------------

  public void handleMessage (Competition competition)
  {
    Competition.setCurrent(competition);
    baseTime = competition.getSimulationBaseTime();
    brokerList = competition.getBrokers();
    // Both repositories are cleared before the competition's customers are added, so data from an
    // earlier competition does not remain.
    timeslotRepo.recycle();
    customerRepo.recycle();
    competition.getCustomers().forEach(customerRepo::add);
  }

  public void handleMessage (TimeslotUpdate update)
  {
    // The current timeslot lies deactivateTimeslotsAhead before the first enabled one; for
    // example, first enabled 362 with 2 ahead gives 360.
    currentTimeslot = update.getFirstEnabled()
        - Competition.currentCompetition().getDeactivateTimeslotsAhead();
    timeslotRepo.update(currentTimeslot, update.getFirstEnabled(), update.getLastEnabled());
  }

  // ------------ BrokerContext ------------

  @Override
  public void registerMessageHandler (Object handler, Class<?> messageType)
  {
    dispatcher.registerMessageHandler(handler, messageType);
  }

  @Override
  public void sendMessage (Object message)
  {
    if (server == null)
      log.warn("not logged in, message dropped: " + message);
    else
      server.accept(message);
  }

  @Override
  public Broker getBroker ()
  {
    return broker;
  }

  @Override
  public String getBrokerUsername ()
  {
    return broker.getUsername();
  }

  @Override
  public Instant getBaseTime ()
  {
    return baseTime;
  }

  @Override
  public int getUsageRecordLength ()
  {
    // Defaults to 168, one week of hourly timeslots, when the setting is absent.
    return propertiesService.getIntegerProperty("broker.usageRecordLength", 7 * 24);
  }

  @Override
  public int getCurrentTimeslot ()
  {
    return currentTimeslot;
  }

  @Override
  public List<String> getBrokerList ()
  {
    return brokerList;
  }

  @Override
  public void displayMessage (String string, String displayString)
  {
    log.info(string + " " + displayString);
  }
}
