package org.brirolor.samplebroker.TariffExpert.TE3.Tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.brirolor.common.TariffSpecification;
import org.brirolor.common.TariffTransaction;
import org.brirolor.common.enumerations.PowerType;

/* 
 * Clase de utilidades varias util para la investigación del Tariff Expert.
 */
public class TariffExpertTools {

    //***************
    // debug methods
    //***************

    public static void showTariffsList (List<TariffSpecification> aList) {
        // A null list throws NullPointerException; an empty list prints only the count line.
        System.out.println("DEBUG Spec List: " + aList.size());
        for (TariffSpecification aSpec: aList) {
            System.out.println("  + " + aSpec);
        }
    }

    /* 
     * recibe el recordBySpec y devuelve un hash con el summary del tariff
     * sum metrics (charge, kwh), indexado por specId
     */
    public static HashMap<Long, TariffStory> getSummaryBySpec(HashMap<Long, ArrayList<TariffStory>> recordBySpec, boolean print) {
        // Builds one summary per spec id, with charge and kWh summed over all of that spec's
        // stories. A spec with an empty story list gets zero sums.
        System.out.println("\n<getSummaryBySpec>");
        HashMap<Long, TariffStory> summary = new HashMap<Long, TariffStory>();
        // recorre cada spec id
        for (Long s: recordBySpec.keySet()) {
            // iniciamos los acumuladores
            int totalCustomers = 0;
            double totalKwh = 0.0;
            double totalCharge  = 0.0;
            // recorremos cada elemento contenido en el tariffStory del specId
            for (TariffStory t: recordBySpec.get(s)) {
                totalKwh += t.getKwh();
                totalCharge += t.getCharge();
            }
            // proporcionamos los valores por defecto al tariffStory, 
            // los params vienen en el constructor.
            TariffStory specSummary = new TariffStory(0,0L,totalCustomers,totalCharge,totalKwh,"void");
            summary.put(s,specSummary);
            System.out.println("  SpecID: " + s);
            specSummary.printAll();
        }
        return summary;
    }
    
    // bloque de acceso a propiedades de mercado 

    public static HashMap<String,Object> getMarketStates(boolean qInit, 
            HashMap<String,Object> marketStates, 
            String lastPriceRangeStatus, String PriceRangeStatus,
            String PortfolioStatus, String lastPortfolioStatus, String consPriceState, String prodPriceState)
    {
        // A new map is always built and returned, and the map passed in is never filled, so
        // callers must use the return value. qInit does not affect the result.
        marketStates = new HashMap<String,Object>();
        
        marketStates.put("lPRS",lastPriceRangeStatus); // last price range status
        marketStates.put("PRS", PriceRangeStatus);     // price range status
        marketStates.put("PSt", PortfolioStatus);      // estatus de mi negocio (redundante)
        marketStates.put("lPSt", lastPortfolioStatus); // estatus de mi negocio anterior (redundante)
        marketStates.put("ConsPSt", consPriceState);   // posición del precio respecto de la frontera
        marketStates.put("ProdPst", prodPriceState);   // posición del precio respecto de la frontera
        
        return marketStates;
    }
    
    // devuelve el estado del rango de precios
    public static String getPriceRangeStatus(double minConsTP, double maxProdTP, double muk) {
        String Status;
        // Rational only when the lowest consumption rate is at least muk above the highest
        // production rate, e.g. 0.10 >= 0.05 + 0.03. Equality still counts as Rational.
        if (minConsTP >= maxProdTP + muk) {
            Status = "Rational";
        } else {
            Status = "Inverted";
        }
        return Status;
    }

    // devuelve el estado de mi portafolio:
    public static String getPortfolioStatus(double atotalKWh) {
        // Positive kWh means oversupply and negative means shortsupply. "ERROR" remains only for
        // NaN, since any other value matches exactly one test.
        String pStatus = "ERROR";
        System.out.println("  Load : " + atotalKWh);
        if (atotalKWh < 0.00) { pStatus = "shortsupply"; };
        if (atotalKWh > 0.00) { pStatus = "oversupply"; };
        if (atotalKWh == 0.00) { pStatus = "balanced"; }; 
        System.out.println("  PortfolioStatus: " + pStatus);
        return pStatus;
    }

    public static String getprodPriceState(double lastPriceProd, 
            double maxProdTP, double maxConsTP, double minProdTP, double minConsTP, double lastPriceCons) {
        String prodPriceState = "error";
        // Bands run upward from minProdTP toward the midpoint with minConsTP. With minProdTP 0.02
        // and minConsTP 0.10, middle is 0.06 and threshold 0.04, so a price <=0.02 is Out, <=0.04
        // Near, <=0.06 Far and above that VeryFar. "Error" is reached only for NaN.
        double topref = minConsTP;
        double lowref = minProdTP;
        double middle = (topref + lowref) / 2;
        double threshold = (lowref + middle) / 2;
        // tengo 5 estados. (Out, Near, Far, VeryFar, Error)
        if (lastPriceProd <= lowref) { prodPriceState = "Out"; }
        else if (lastPriceProd > lowref && lastPriceProd <= threshold) { prodPriceState = "Near"; }
        else if (lastPriceProd > threshold && lastPriceProd <= middle) { prodPriceState = "Far"; }
        else if (lastPriceProd > middle) { prodPriceState = "VeryFar"; }
        else { prodPriceState = "Error"; }
        System.out.println("(lastPriceProd,maxProdTP)("+lastPriceProd+", " + maxProdTP + ") " + prodPriceState);
        return prodPriceState;
    }

    public static String getconsPriceState(double lastPriceProd, 
            double maxProdTP, double maxConsTP, double minProdTP, double minConsTP, double lastPriceCons) {
        String consPriceState = "error";
        // These bands mirror the production ones but measure downward from minConsTP. With
        // minProdTP 0.02 and minConsTP 0.10, middle is 0.06 and threshold 0.08, so a price >=0.10
        // is Out, >=0.08 Near, >=0.06 Far and below that VeryFar. NaN gives "Error".
        double topref = minConsTP;
        double lowref = minProdTP;
        double middle = (topref + lowref) / 2;
        double threshold = (topref + middle) / 2;
        // tengo 5 estados. (Out, Near, Far, VeryFar, Error)
        if (lastPriceCons >= topref) { consPriceState = "Out"; }
        else if (lastPriceCons < topref && lastPriceCons >= threshold) { consPriceState = "Near"; }
        else if (lastPriceCons < threshold && lastPriceCons >= middle) { consPriceState = "Far"; }
        else if (lastPriceCons < middle) { consPriceState = "VeryFar"; }
        else { consPriceState = "Error"; }
        System.out.println("(lastPriceCons,minConsTP)(" + lastPriceCons + ", "+ minConsTP + ") " + consPriceState);
        return consPriceState;
    }




    //DEBUG*****************************************************************************
    /* imprime las llaves del recordBySpec
     */
    public static void printRecordKeys(HashMap<Long, ArrayList<TariffStory>> recordBySpec) {
        System.out.println("<DEBUG>: getRecordKeys");
        for (Long s: recordBySpec.keySet()) {
            System.out.println("  " + s);
        }
    }

    /* imprime el recordBySpec, lo recorre todo.
     */
    public static void printTariffRecord(HashMap<Long, ArrayList<TariffStory>> recordBySpec) {
        System.out.println("\n  <tariffRecord>:");
        for (Long s: recordBySpec.keySet()) {
            System.out.println("    SpecID: " + s);
            for (TariffStory t: recordBySpec.get(s)) {
                t.printAll();
            }
        }
    }
    
    /**
    * obtiene los tariffs de la competencia, convertidos a double, particionados en los de 
    * producción y los de consumo. retorna un hashmap con los sets creados.
    * imprime los tariffspecs para tener info rápida.
    * VERSION CON POWERTYPE
    */
    public static HashMap<String, ArrayList<Double>> getCompetingTariffsByProdCons(HashMap<PowerType, List<TariffSpecification>> competingTariffs) {
        System.out.println("\n<getCompetingTariffsByProdCons>");
        HashMap<String, ArrayList<Double>> tariffRates = new HashMap<String, ArrayList<Double>>(); // el set
        // Both lists live outside the loop, so they gather rates across every power type.
        // Re-creating tariffRates per type loses nothing, because it is filled only after the
        // loop.
        List<Double> prodList = new ArrayList<Double>();
        List<Double> consList = new ArrayList<Double>();
        //recorre el set completo, divide las especificaciones por powertype
        for (PowerType t: competingTariffs.keySet()) {
            System.out.println("  PowerType: " + t);
            //reinicia tarifrates para cada set
            tariffRates = new HashMap<String, ArrayList<Double>>();
            //recorre cada powertype, enlista la primera tarifa de cada spec en su lugar
            for (TariffSpecification s: competingTariffs.get(t)) {
                System.out.println("    spec: " + s.getId());
                // Only the first rate of each spec is taken, and a spec with no rates throws
                // IndexOutOfBoundsException. Power types that are neither production nor
                // consumption are left out.
                if (s.getPowerType().isProduction()) { 
                    prodList.add(s.getRates().get(0).getValue());
                } else if (s.getPowerType().isConsumption()) { 
                    consList.add(s.getRates().get(0).getValue());
                }
            }
        }
        // agrega las partes al set.
        tariffRates.put("PRODUCTION", (ArrayList<Double>) prodList);
        // This cast and the previous one hold because both lists were created as ArrayList.
        tariffRates.put("CONSUMPTION", (ArrayList<Double>) consList);
        // If either list is empty, getMinProd or getMinCons throws NoSuchElementException here.
        System.out.println("\n  PRODUCTION : " + tariffRates.get("PRODUCTION") + " | " + TariffExpertTools.getMinProd(tariffRates));
        System.out.println("  CONSUMPTION: " + tariffRates.get("CONSUMPTION") + " | " + TariffExpertTools.getMinCons(tariffRates));        
        return tariffRates;
    }
//obtiene el precio más bajo en el mercado de las tarifas de producción
    public static double getMinProd(HashMap<String, ArrayList<Double>> tariffRates) {
        // This and the three methods below throw NoSuchElementException on an empty list and
        // NullPointerException when the key is absent.
        return Collections.min(tariffRates.get("PRODUCTION"));
    }
//obtiene el precio más bajo en el mercado de las tarifas de consumo
    public static double getMinCons(HashMap<String, ArrayList<Double>> tariffRates) {
        return Collections.min(tariffRates.get("CONSUMPTION"));
    }
//obtiene el precio más alto en el mercado de tarifas de producción
    public static double getMaxProd(HashMap<String, ArrayList<Double>> tariffRates) {
        return Collections.max(tariffRates.get("PRODUCTION"));
    }
//obtiene el precio más alto en el mercado de tarifas de consumo
    public static double getMaxCons(HashMap<String, ArrayList<Double>> tariffRates) {
        return Collections.max(tariffRates.get("CONSUMPTION"));
    }



    /**
    * (UTILITY) Muestra todos los tarifas que son competence. 
    */
    public static void printCompetingTariffs(HashMap<PowerType, List<TariffSpecification>> competingTariffs) {
        System.out.println("<printCompetingTariffs>");
        for (PowerType t: competingTariffs.keySet()) {
            System.out.println("  PowerType: " + t);
            for (TariffSpecification s: competingTariffs.get(t)) {
                System.out.println("    spec: " + s.getId() + " " + s.getBroker() + " " + s.getRates()+" "+ s.getPowerType().getGenericType());
            }
        }
    }
    /*
    * (UTILITY) Provides a list of the competingTariffs in the current market.
    */
    public static List<TariffSpecification> getCompetingTariffs(PowerType powerType, HashMap<PowerType, List<TariffSpecification>> competingTariffs)
    {
        List<TariffSpecification> result;
        // A missing power type gets an empty list registered in the map. The returned list is
        // therefore the one stored, and adding to it updates competingTariffs.
        result = competingTariffs.get(powerType);
        if (result == null) {
            result = new ArrayList<TariffSpecification>();
            competingTariffs.put(powerType, result);
        }
        return result;
    }
    /*
    * (setter) Adds the passed tariff specification to the competition list.
    * Can be used to track competing tariffs that have already been published.
    */
    public static void addCompetingTariff (TariffSpecification spec, HashMap<PowerType, List<TariffSpecification>> competingTariffs)
    {
        // There is no duplicate check, so adding the same spec twice lists it twice.
        getCompetingTariffs(spec.getPowerType(),competingTariffs).add(spec);
    }


    /* writeToFile -- output de Strings de logs a un archivo de texto. */
    public static void writeToFile(String text, String name) {
        String workPath = System.getProperty("user.dir");
        try {
            // The file is opened in append mode, so each call adds one line to name under
            // user.dir. Any error is dropped silently and the line is lost.
            BufferedWriter bw = new BufferedWriter(new FileWriter(new File(workPath.toString()+"/"+name), true));
            bw.write(text);
            bw.newLine();
            bw.close();
        } catch (Exception e) {}
    }

    /* saveObj -- sirve para, dado un objeto y un target (string), guarde dicho objeto
     * en el target.
     */
    public static void saveObj(Object obj, String file) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // Overwrites the target file, and obj must be Serializable. Failures are swallowed, so
            // the caller cannot tell whether anything was written.
            out.writeObject(obj);
        } catch (Exception e) {} // ignora los errores
    }

    /* getObj -- sirve para, dado un target (string), recupere dicho objeto, los strings
     * están diseñados para ser usados con un hashmap, no accede a los elementos del archivo
     * si no càrga el hashmap completo recuperado.
     */
    public static HashMap getObj(String file) {
        System.out.println("  <getObj> ");
        HashMap map = new HashMap();
        try {
            // Any failure ends the whole JVM with status 0 instead of returning: a missing file,
            // unreadable content, or an object that is not a HashMap.
            ObjectInputStream fis = new ObjectInputStream(new FileInputStream(file));
            map = (HashMap) fis.readObject();
            fis.close();
            System.out.println("    Encontrado archivo... " + file);
            System.out.println(map);
        } catch (Exception e) {
            System.out.println("    Archivo no encontrado... " + file);
            System.exit(0); // los archivos son críticos >( 
        }
        return map;
    }
    
    /*
     * ordena un hashmap por los Values 
     */
    public static <K extends Comparable, V extends Comparable> Map<K, V> sortByValues(Map<K, V> map){
        // Sorts ascending by value with a stable sort, so equal values keep the map's iteration
        // order, and the LinkedHashMap keeps the sorted order. A null value throws
        // NullPointerException in compareTo.
        List<Map.Entry<K, V>> entries = new LinkedList<Map.Entry<K, V>>(map.entrySet());     
        Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2){
                return o1.getValue().compareTo(o2.getValue());
            }
        });
        Map<K, V> sortedMap = new LinkedHashMap<K, V>();
        for(Map.Entry<K, V> entry: entries){
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }
    /*
     * get the key with min value
     */
    public static Long getMinKey(HashMap<Long,Double> aMap) {
        // An empty map returns null. The first key seeds the minimum, so on ties the earliest in
        // HashMap iteration order wins. A null value throws on unboxing.
        Long minKey = null; Double minValue = 0.00;
        int c = 0;
        for (Long K: aMap.keySet()) {
            Double thisValue = aMap.get(K);
            if (0 == c) { minValue = thisValue; minKey = K; c++; };
            if (thisValue < minValue) { minValue = thisValue; minKey = K; };
        }
        return minKey;
    }
    /*
     * get the key with max value
     */
    public static Long getMaxKey(HashMap<Long,Double> aMap) {
        // Same rules as getMinKey, keeping the largest value instead.
        Long maxKey = null; Double maxValue = 0.00;
        int c = 0;
        for (Long K: aMap.keySet()) {
            Double thisValue = aMap.get(K);
            if(0 == c) { maxValue = thisValue; maxKey = K; c++; };
            if (thisValue > maxValue) { maxValue = thisValue; maxKey = K; };
        }
        return maxKey;
    }

    public static String specToString(TariffSpecification spec) {
        // Fields are pipe-separated as
        // id|powerType|broker|earlyWithdrawPayment|minDuration|periodicPayment|signupPayment|spec|rates|genericType.
        // Keep this order if anything splits on '|'.
        String ans = spec.getId() + "|"+ spec.getPowerType()+ "|"+
            spec.getBroker()+ "|"+spec.getEarlyWithdrawPayment()+
            "|"+ spec.getMinDuration()+ "|"+ spec.getPeriodicPayment()+"|" + 
            spec.getSignupPayment() + "|"+spec + "|"+ spec.getRates()+ "|"+spec.getPowerType().getGenericType();

        return ans;
    }


    public static String ttxToString(int timeSlot, TariffTransaction ttx) {
        // Fields are pipe-separated as timeslot|specId|customerCount|charge|kWh|genericType.
        String ans = String.valueOf(timeSlot) + "|" + String.valueOf(ttx.getTariffSpec().getId())+ 
                    "|" + String.valueOf(ttx.getCustomerCount())+ 
                    "|" + String.valueOf(ttx.getCharge())+ 
                    "|" + String.valueOf(ttx.getKWh())+ 
                    "|" + String.valueOf(String.valueOf(ttx.getTariffSpec().getPowerType().getGenericType()));

        return ans;
    }




}
