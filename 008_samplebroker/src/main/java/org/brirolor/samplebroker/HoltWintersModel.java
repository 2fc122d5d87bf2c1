package org.brirolor.samplebroker;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Random;

import org.brirolor.common.CustomerInfo;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * This is the Holt-winters model for predicting the usage per capita of the customer
 * The size of the training set and rate of updating the model can be changed by changing updateSize
 */
public class HoltWintersModel {
    /**
     * All models can share one R connection, and each keeps its R objects under its own name. Two
     * customers whose names clean to the same string would overwrite each other's objects.
     */
    private RConnection connection = null;
    private int frequency = 0;
    private String seasonality;
    private String name; // the name of the model. used to refer to it in R

    // size of the training data
    private int dataTurn = 0; // the last update turn

    private Random random = new Random();

    // Usage of the customer
    private LinkedHashMap<Integer, Double> consumptions = new LinkedHashMap<>();

    // Number of the customer's subscribers from the corresponding turn
    private LinkedHashMap<Integer, Integer> subscribers = new LinkedHashMap<>();

    // predictions we have per turn
    private LinkedHashMap<Integer, Double> predictionsPerCapita = new LinkedHashMap<>();

    // The customer this model is predicting
    private CustomerInfo customer;

    // This is in the update step. the new model will have updateSize records from dataTurn
    // And next model will be updated when currentTurn - dataTurn is greater than updateSize
    private int updateSize;
    /**
     * With the default counts this is 24 + 336 = 360.
     */
    private int startingTurn = 0;

    // Turns we have not sold and bought energy. this is the bootstrapDiscardedTimeslots
    private int discardedTurns;

    // the current turn of the competition
    private int currentTurn = 0;

    // number of times we update the model. This is for debugging purposes
    private int numberOfUpdates = 0;

    /**
     *
     * @return  the frequency of the model
     */
    public int getFrequency(){
        return frequency;
    }

    /**
     *
     * @return  the seasonality of the model
     */
    public String getSeasonality(){
        return seasonality;
    }

    /**
     *
     * @return  the name of the model
     */
    public String getName(){
        return name;
    }

    /**
     *
     * @return  the size of the training data
     */
    public int getDataLength(){
        // This counts turns with recorded consumption, not the length of the series last sent to
        // R.
        return consumptions.size();
    }

    /**
     *
     * @return  the last population of this customer
     */
    private int getLastPopulation(){
        // This returns the population at the highest recorded turn, not at the turn being asked
        // about. The constructor always adds a startingTurn entry, so the key set is never empty
        // here.
        int lastTurn = Collections.max(subscribers.keySet());
        return subscribers.get(lastTurn);
    }

    /**
     * We need to update the model and get predictions from it when new turn happens
     * @param turn  the turn which started
     */
    public void newTurn(int turn){

        DataLogging.LogMessage("Turn: " + turn, 2);
        DataLogging.LogMessage(toString(), 2);

        currentTurn = turn;

        //make sure we have filled the population memory for all turns
        int lastTurn = Collections.max(subscribers.keySet());
        // Each put copies the current last population forward, so every turn up to the new one
        // gets that value. For example, with 50 recorded at turn 360 and a new turn of 363, turns
        // 360 to 363 all hold 50. The loop does nothing when the turn is below lastTurn.
        for(int i=lastTurn;i<=turn;i++){
            subscribers.put(i, getLastPopulation());
        }

        // Retraining starts once more than updateSize turns have passed since dataTurn. For
        // example, with dataTurn 360 and updateSize 24, it happens at turn 385.
        if(currentTurn - dataTurn > updateSize){

            // we have to reset the data turn to the point before last turn
            // we don't have any data on the last turn yet
            dataTurn = currentTurn - 1;

            // the new model predicts between 12 and 35 turns in the future
            updateSize = 12 + random.nextInt(24);
            try {
                // RserveException is a subclass of REngineException, so both retrain without
                // optim.start.
                updateModel(currentTurn - 1, true);
                getPredictionsPerCapita(updateSize);
            }catch (REngineException e) {
                // retrain the model without optim.start
                try {
                    updateModel(currentTurn - 1, false);
                } catch (REngineException e1) {
                    // error should not happen!!
                    System.err.println("Error while updateing model!!");
                    e1.printStackTrace();
                }
                try {
                    // Predictions are fetched even if the retry failed, using whatever model R
                    // still holds under this name.
                    getPredictionsPerCapita(updateSize);
                } catch (RserveException e1) {
                    // error should not happen!!
                    System.err.println("Error while updateing model!!");
                    e1.printStackTrace();
                } catch (REXPMismatchException e1) {
                    System.err.println("Error while updateing model!!");
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }catch (REXPMismatchException e) {
                // error should not happen!!
                System.err.println("Error while updateing model!!");
                e.printStackTrace();
            }
        }

    }

    /**
     *
     * @param population    the number of subscribers from current turn
     * @param turn  the turn we are signing up in
     */
    public void signup(int population, int turn){
        // A missing entry for this turn starts from the last known population, and the total is
        // capped at the customer's population.
        Integer p = subscribers.get(turn);

        // use the last population to estimate the current population
        if(p == null){
            p = getLastPopulation();
        }

        // customer population can not be over what is allowed by the competition
        int subscribedPopulation = Math.min(customer.getPopulation(), p + population);
        subscribers.put(turn, subscribedPopulation);
    }

    /**
     *
     * @param population    the number of subscribers from current turn
     * @param turn  the turn we are withdrawing in
     */
    public void withdraw(int population, int turn){
        // A missing entry for this turn starts from the last known population, and the total is
        // floored at zero.
        Integer p = subscribers.get(turn);

        // use the last population to estimate the current population
        if(p == null){
            p = getLastPopulation();
        }

        // customer population can not be less than zero
        int subscribedPopulation = Math.max(0, p - population);
        subscribers.put(turn, subscribedPopulation);
    }

    /**
     *
     * @param name  name of the R Model
     * @param frequency frequency of the model
     * @throws RserveException
     */
    private void timeSeries(String name, int frequency) throws RserveException {
        // This builds "<name>_Series <- ts(<name>,freq=<frequency>)", which needs the vector
        // already assigned under name.
        StringBuilder builder = new StringBuilder();
            builder.append(name);
            builder.append("_Series");
            builder.append(" <- ts(");
            builder.append(name);
            builder.append(",freq=");
            builder.append(frequency);
            builder.append(")");
        connection.eval(builder.toString());
    }

    /**
     *
     * @param name  name of the R Model
     * @param season    can be multiplicable or additive (mul || add)
     */
    private void holtWinters(String name, String season){
        // R errors here are printed, not thrown, so the constructor goes on to predict against
        // whatever model exists.
        StringBuilder builder = new StringBuilder();
            builder.append(name);
            builder.append("_Model");
            builder.append(" <- HoltWinters(");
            builder.append(name);
            builder.append("_Series");
            builder.append(", seasonal = \"");
            builder.append(season);
            builder.append("\")");
        try {
            connection.eval(builder.toString());
        } catch (RserveException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param time  the amount of data to predict
     * @throws RserveException
     * @throws REXPMismatchException
     */
    private void getPredictionsPerCapita(int time) throws RserveException, REXPMismatchException {
        // The results are keyed from dataTurn+1 on and overwrite earlier predictions for the same
        // turns. For example, dataTurn 384 with time 24 fills turns 385 to 408.
        connection.voidEval("future <- predict(" + name + "_Model," + time + ")");
        //add the predictions to the dictionary
        double[] predictions = connection.eval("c(future)").asDoubles();
        for(int i = 0; i < predictions.length; i++){
            predictionsPerCapita.put(dataTurn+1+i, predictions[i]);
        }
    }

    /**
     *
     * @param turn  the turn we are asking for usage
     * @return      the usage value
     * @throws RserveException
     * @throws REXPMismatchException
     */
    public double getUsage(int turn) throws RserveException, REXPMismatchException {
        // The current turn is always answered from the prediction, even when consumption for it
        // has started accumulating.
        if(turn == currentTurn){
            // return the usage per capita from the predictionsPerCapita
            return predictionsPerCapita.get(turn) * getLastPopulation();
        }
        // Recorded consumptions are returned as totals, not per capita.
        if(consumptions.get(turn) != null){
            // the usage value is already in the consumptions
            return consumptions.get(turn);
        }
        else {
            if(predictionsPerCapita.get(turn) != null){
                // usage = usagePerCapita x customer Population
                return predictionsPerCapita.get(turn) * getLastPopulation();
            }
            // We don't have a prediction for the this turn
            // this is mainly for asking predictions for the future
            getPredictionsPerCapita(turn - dataTurn + 12 + random.nextInt(12));
            return getUsage(turn);
        }
    }

    /**
     *
     * @param turn  the turn of competition
     * @param usage the usage of this customer
     */
    public void getUpdate(int turn, double usage){
        // We are going to update the model with new data if there is new usage.
        if(getLastPopulation()>0 && subscribers.get(turn-1) != 0){
            // Several reports in the same turn are summed into one total.
            Double c = consumptions.get(turn);
            if(c == null){
                c = 0.0;
            }
            consumptions.put(turn, c+usage);
        }
    }

    /**
     *
     * @param lastTurn  the last turn of the training data
     * @param useOptim  whether to start from the parameters of the previous model (optim.start)
     * @throws REngineException
     */
    private void updateModel(int lastTurn, boolean useOptim) throws REngineException {
        // This builds a per-capita series for turns 1..lastTurn. Gaps are filled from predictions,
        // which are already per capita. Any turn with neither leaves the current R model
        // untouched.
        double[] values = new double[lastTurn];
        boolean updateReady = true;
        for(int i = 1; i <= lastTurn; i++){
            Double consumption = consumptions.get(i);
            Double prediction = predictionsPerCapita.get(i);
            Integer population = subscribers.get(i);
            if(consumption != null){
                if(population != null){
                    if(population != 0){
                        // usage per capita
                        values[i-1] = consumption / population;
                    }
                    else{
                        // use the prediction, since we don't have an usage value
                        // this may happen if we would like to train a model for tutorial purposes
                        if(prediction != null){
                            values[i-1] = prediction;
                        }
                        else{
                            // error should not happen!!
                            System.err.println("Error while updateing in turn: " + i + consumption +" "+prediction+" "+population);
                            System.err.println(toString());
                            updateReady = false;
                        }
                    }
                }
                else{
                    // use the prediction, since we don't know the population
                    if(prediction != null){
                        values[i-1] = prediction;
                    }
                    else{
                        //error should not happen!!
                        System.err.println("Error while updateing in turn: " + i + consumption +" "+prediction+" "+population);
                        System.err.println(toString());
                        updateReady = false;
                    }
                }

            }
            else{
                // use the prediction, since we don't have the usage
                // this may happen if we would like to train a model for tutorial purposes
                if(prediction != null){
                    values[i-1] = prediction;
                }
                else{
                    // error should not happen!!
                    System.err.println("Error while updateing in turn: " + i + consumption +" "+prediction+" "+population);
                    System.err.println(toString());
                    updateReady = false;
                }
            }
        }

        // if everything is ready, we can train the new model here
        if(updateReady){
            // if seasonality is multiplicative and there is no usage, we might get divide by zero errors
            // switch to additive!
            if("mul".equals(seasonality)) {
                // Any zero value changes the seasonality, and training goes on with it.
                for (int i = 0; i < values.length; i++) {
                    if (values[i] == 0) {
                        // use the additive seasonality instead of multiplicative
                        seasonality = "add";
                        System.out.println(name + " switching to add");
                        break;
                    }
                }
            }

            // assign our new data to R
            connection.assign(name, values);
            // initialize the Time Series
            timeSeries(name, frequency);
            StringBuilder builder = new StringBuilder();
            // optim.start reads alpha, beta and gamma from the existing _Model before it is
            // replaced, so a previous model must exist in R.
            if(useOptim){
                // build optim.start
                builder.append(name);
                builder.append("_Model");
                builder.append(" <- HoltWinters(");
                builder.append(name);
                builder.append("_Series");
                builder.append(", seasonal = \"");
                builder.append(seasonality);
                builder.append("\", optim.start = c(");
                builder.append(name);
                builder.append("_Model$alpha,");
                builder.append(name);
                builder.append("_Model$beta,");
                builder.append(name);
                builder.append("_Model$gamma))");
            }
            else{
                // simple modl creation
                builder.append(name);
                builder.append("_Model");
                builder.append(" <- HoltWinters(");
                builder.append(name);
                builder.append("_Series");
                builder.append(", seasonal = \"");
                builder.append(seasonality);
                builder.append("\")");
            }
            //train the model in R
            connection.voidEval(builder.toString());

            // This counts only trainings that reached R.
            numberOfUpdates++;
            // debugging purposes, is there any errors?
            int length = 0;
            int  seriesLength = 0;
            try {
                length = connection.eval("length(" + name + ")").asInteger();
                seriesLength = connection.eval("length(" + name + "_Series)").asInteger();
            } catch (REXPMismatchException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     *
     * @return  the alpha value in holt-winters algorithm
     */
    public double GetAlpha(){
        // Any R error returns 0.0, which cannot be told apart from a fitted value of zero. The
        // same holds for GetBeta and GetGamma.
        try {
            double x =  connection.eval(name + "_Model$alpha").asDouble();
            return x;
        } catch (RserveException | REXPMismatchException e) {
        }
        return 0.0;
    }

    /**
     *
     * @return  the beta value in holt-winters algorithm
     */
    public double GetBeta(){
        try {
            double x =  connection.eval(name + "_Model$beta").asDouble();
            return x;
        } catch (RserveException | REXPMismatchException e) {
        }
        return 0.0;
    }

    /**
     *
     * @return  the gamma value in holt-winters algorithm
     */
    public double GetGamma(){
        try {
            double x =  connection.eval(name + "_Model$gamma").asDouble();
            return x;
        } catch (RserveException | REXPMismatchException e) {
        }
        return 0.0;
    }

    /**
     * Creates and trains a Holt-Winters model for the customer
     * @param c the rengine
     * @param customer  the customer we are creating the model for
     * @param values    the training data
     * @param frequency the frequency of the model
     * @param seasonality   the seasonality of the model
     * @throws REngineException
     * @throws REXPMismatchException
     */
    public HoltWintersModel(RConnection c, CustomerInfo customer, double[] values, int frequency, String seasonality) throws REngineException, REXPMismatchException {
        connection = c;
        // The static bootstrap counts are read once here, so the model must be built after the
        // Competition message to use that message's values.
        discardedTurns = ContextManagerService.bootstrapDiscardedTimeslots;

        this.customer = customer;
        startingTurn = ContextManagerService.bootstrapDiscardedTimeslots + ContextManagerService.bootstrapGameLength;
        this.frequency = frequency;
        this.seasonality = seasonality;
        // Spaces, hyphens and anything outside letters, digits, underscore and dot are removed to
        // form the R name. For example, "Office Complex-1" becomes "OfficeComplex1".
        name = customer.getName().replace(" ", "").replace("-","").replaceAll("[^A-Za-z0-9_.]", "");


        //the first step is to have a 24 size training data
        updateSize = 24;
        // Training values occupy turns 1..n, so the first predictions start at n+1.
        dataTurn = values.length;
        double[] usagePerCapita = new double[values.length];


        // Fill the subscribers, consumptions using the training data
        for(int i = 0; i < values.length; i++) {
            consumptions.put(i+1, values[i]);
            subscribers.put(i+1, customer.getPopulation());
            //usagePerCapita
            usagePerCapita[i] =values[i] / customer.getPopulation();
        }

        // assign our new data to R
        connection.assign(name, usagePerCapita);
        // initialize the Time Series
        timeSeries(name, frequency);
        // train the model
        holtWinters(name, seasonality);

        // This becomes the highest subscriber key, so getLastPopulation returns 0 until a signup
        // at a later turn.
        subscribers.put(startingTurn, 0);
        // This predicts discardedTurns steps, keyed from dataTurn+1 on.
        getPredictionsPerCapita(discardedTurns);
    }


    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("Name: " + name + "\n");
        builder.append("DataTurn: " + dataTurn + "\n");
        builder.append("Seasonality: " + seasonality + "\n");
        builder.append("StartingTurn: " + startingTurn + "\n");
        // The maps keep insertion order, so the keys are sorted to give turn order in the dump.
        Integer[] turns = consumptions.keySet().toArray(new Integer[consumptions.size()]);
        Arrays.sort(turns);
        builder.append("Consumptions:\n");
        for(Integer i : turns) {
            builder.append("[ " + i + " , " + consumptions.get(i) + " ] ");
        }

        turns = predictionsPerCapita.keySet().toArray(new Integer[predictionsPerCapita.size()]);
        Arrays.sort(turns);
        builder.append("\npredictionsPerCapita:\n");
        for(Integer i : turns) {
            builder.append("[ " + i + " , " + predictionsPerCapita.get(i) + " ] ");
        }

        turns = subscribers.keySet().toArray(new Integer[subscribers.size()]);
        Arrays.sort(turns);
        builder.append("\nsubscribers:\n");
        for(Integer i : turns) {
            builder.append("[ " + i + " , " + subscribers.get(i) + " ] ");
        }

        return builder.toString();
    }

}
