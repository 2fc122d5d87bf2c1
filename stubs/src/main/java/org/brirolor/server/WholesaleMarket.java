/*
 * Part of the game-server stand-in: the wholesale market. Each timeslot it clears, for each of
 * the next 24 timeslots, the brokers' orders and the default broker's demand against a simple
 * supply curve of generators, at one price per clearing (the highest ask that was taken).
 */
package org.brirolor.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.IntToDoubleFunction;

import org.brirolor.common.ClearedTrade;
import org.brirolor.common.MarketPosition;
import org.brirolor.common.MarketTransaction;
import org.brirolor.common.Order;
import org.brirolor.common.Orderbook;
import org.brirolor.common.OrderbookOrder;
import org.brirolor.common.Timeslot;
import org.brirolor.server.GameServer.BrokerLink;

class WholesaleMarket
{
  // the generators' capacity (MWh per timeslot) and price ($/MWh)
  static final double[] UNIT_MWH = {0.3, 0.3, 0.3, 0.3, 0.5, 1.0};
  static final double[] UNIT_PRICE = {18, 25, 32, 45, 70, 110};

  private GameServer server;
  private Random random;
  private double defaultClearingPrice;
  private Map<Integer, double[]> unitPrices = new HashMap<>();
  private Map<Integer, double[]> unitSold = new HashMap<>();
  private Map<Integer, Double> defaultBought = new HashMap<>();
  private Map<Integer, Double> lastPrice = new HashMap<>();
  private Map<Integer, List<Entry>> orders = new HashMap<>();

  /** An order in a clearing: bids have a positive amount, asks a negative one. */
  static class Entry
  {
    BrokerLink link;   // null for the generators and the default broker
    int unit = -1;     // the generator, or -1
    double mWh;
    double price;      // the most a bid pays, the least an ask takes ($/MWh)
    double cleared = 0.0;

    Entry (BrokerLink link, int unit, double mWh, double price)
    {
      this.link = link;
      this.unit = unit;
      this.mWh = mWh;
      this.price = price;
    }
  }

  WholesaleMarket (GameServer server, Random random, double defaultClearingPrice)
  {
    this.server = server;
    this.random = random;
    this.defaultClearingPrice = defaultClearingPrice;
  }

  /** Takes a broker's order; it is cleared at the start of the next timeslot. */
  void addOrder (BrokerLink link, Order order)
  {
    // a bid's limit price is negative (what it pays), an ask's positive; none: any price
    Double limit = order.getLimitPrice();
    double price = order.getMWh() > 0
        ? (limit == null ? Double.POSITIVE_INFINITY : -limit)
        : (limit == null ? Double.NEGATIVE_INFINITY : limit);
    orders.computeIfAbsent(order.getTimeslot().getSerialNumber(), t -> new ArrayList<>())
        .add(new Entry(link, -1, order.getMWh(), price));
  }

  /** The price of the timeslot's last clearing, or the default clearing price. */
  double lastPrice (int timeslot)
  {
    return lastPrice.getOrDefault(timeslot, defaultClearingPrice);
  }

  // The generators' prices for a timeslot: higher in the evening, lower at night.
  private double[] unitPrices (int timeslot)
  {
    return unitPrices.computeIfAbsent(timeslot, t -> {
      int hour = t % 24;
      double factor = hour >= 17 && hour < 22 ? 1.3 : hour < 6 ? 0.85 : 1.0;
      double[] prices = new double[UNIT_PRICE.length];
      for (int i = 0; i < prices.length; i++)
        prices[i] = UNIT_PRICE[i] * factor * (1 + 0.05 * random.nextGaussian());
      return prices;
    });
  }

  /**
   * Clears one timeslot's market: bids against asks, highest bid and lowest
   * ask first, while the bid pays at least the ask. Returns the price, or
   * null when nothing cleared.
   */
  static Double clear (List<Entry> bids, List<Entry> asks, double defaultPrice)
  {
    bids.sort(Comparator.comparingDouble((Entry e) -> -e.price));
    asks.sort(Comparator.comparingDouble((Entry e) -> e.price));
    int b = 0;
    int a = 0;
    Double price = null;
    while (b < bids.size() && a < asks.size() && bids.get(b).price >= asks.get(a).price) {
      Entry bid = bids.get(b);
      Entry ask = asks.get(a);
      double amount = Math.min(bid.mWh - bid.cleared, -ask.mWh - ask.cleared);
      bid.cleared += amount;
      ask.cleared += amount;
      price = Double.isInfinite(ask.price)
          ? (Double.isInfinite(bid.price) ? defaultPrice : bid.price) : ask.price;
      if (bid.cleared >= bid.mWh - 1e-9)
        b++;
      if (ask.cleared >= -ask.mWh - 1e-9)
        a++;
    }
    return price;
  }

  /**
   * Clears the market of each timeslot from the current one to 23 ahead and
   * sends the results: cleared trades and orderbooks to all, transactions
   * and positions to the brokers that traded.
   *
   * @param defaultNeed the MWh the default broker must buy for a timeslot
   */
  void clearAll (int current, IntToDoubleFunction defaultNeed)
  {
    Map<BrokerLink, List<Integer>> traded = new HashMap<>();
    for (int timeslot = current; timeslot < current + GameServer.TIMESLOTS_OPEN; timeslot++) {
      List<Entry> bids = new ArrayList<>();
      List<Entry> asks = new ArrayList<>();
      for (Entry order : orders.getOrDefault(timeslot, List.of()))
        (order.mWh > 0 ? bids : asks).add(order);
      double[] sold = unitSold.computeIfAbsent(timeslot, t -> new double[UNIT_MWH.length]);
      double[] prices = unitPrices(timeslot);
      for (int i = 0; i < UNIT_MWH.length; i++) {
        if (UNIT_MWH[i] - sold[i] > 1e-9)
          asks.add(new Entry(null, i, -(UNIT_MWH[i] - sold[i]), prices[i]));
      }
      // the default broker spreads what it still needs over the clearings left
      int roundsLeft = timeslot - current + 1;
      double need = defaultNeed.applyAsDouble(timeslot) - defaultBought.getOrDefault(timeslot, 0.0);
      Entry defaultBid = new Entry(null, -1, need / roundsLeft, Double.POSITIVE_INFINITY);
      if (defaultBid.mWh > 1e-6)
        bids.add(defaultBid);

      Double price = clear(bids, asks, defaultClearingPrice);
      Timeslot slot = new Timeslot(timeslot);
      double total = 0.0;
      for (Entry ask : asks) {
        if (ask.unit >= 0)
          sold[ask.unit] += ask.cleared;
      }
      defaultBought.merge(timeslot, defaultBid.cleared, Double::sum);
      for (Entry bid : bids)
        total += bid.cleared;
      for (List<Entry> side : List.of(bids, asks)) {
        for (Entry entry : side) {
          if (entry.link != null && entry.cleared > 0) {
            double mWh = entry.mWh > 0 ? entry.cleared : -entry.cleared;
            trade(entry.link, current, slot, mWh, price);
            traded.computeIfAbsent(entry.link, l -> new ArrayList<>()).add(timeslot);
          }
        }
      }
      if (price != null) {
        lastPrice.put(timeslot, price);
        server.broadcast(new ClearedTrade(slot, total, price));
      }
      Orderbook book = new Orderbook(slot, price);
      for (Entry ask : asks) {
        if (-ask.mWh - ask.cleared > 1e-9)
          book.getAsks().add(new OrderbookOrder(ask.mWh + ask.cleared, limit(ask.price)));
      }
      for (Entry bid : bids) {
        if (bid.mWh - bid.cleared > 1e-9)
          book.getBids().add(new OrderbookOrder(bid.mWh - bid.cleared, limit(-bid.price)));
      }
      server.broadcast(book);
    }
    orders.clear();
    for (Map.Entry<BrokerLink, List<Integer>> entry : traded.entrySet()) {
      BrokerLink link = entry.getKey();
      for (int timeslot : entry.getValue()) {
        server.send(link, new MarketPosition(link.broker, new Timeslot(timeslot),
                                             link.positions.getOrDefault(timeslot, 0.0)));
      }
    }
  }

  private static Double limit (double price)
  {
    return Double.isInfinite(price) ? null : price;
  }

  // A broker's share of a clearing: the buyer pays, the seller is paid.
  private void trade (BrokerLink link, int current, Timeslot slot, double mWh, double price)
  {
    double signedPrice = mWh > 0 ? -price : price;
    link.positions.merge(slot.getSerialNumber(), mWh, Double::sum);
    server.credit(link, signedPrice * Math.abs(mWh));
    server.send(link, new MarketTransaction(link.broker, current, slot, mWh, signedPrice));
  }

  /**
   * The bootstrap period's market: each timeslot's demand cleared once
   * against the generators; returns the cleared MWh and the prices (as the
   * buyers paid them, negative).
   */
  double[][] bootstrap (int first, int count, IntToDoubleFunction demand)
  {
    double[][] result = new double[2][count];
    for (int i = 0; i < count; i++) {
      List<Entry> bids = new ArrayList<>();
      List<Entry> asks = new ArrayList<>();
      bids.add(new Entry(null, -1, demand.applyAsDouble(first + i), Double.POSITIVE_INFINITY));
      double[] prices = unitPrices(first + i);
      for (int u = 0; u < UNIT_MWH.length; u++)
        asks.add(new Entry(null, u, -UNIT_MWH[u], prices[u]));
      Double price = clear(bids, asks, defaultClearingPrice);
      result[0][i] = bids.get(0).cleared;
      result[1][i] = -(price == null ? defaultClearingPrice : price);
    }
    return result;
  }
}
