/*
 * Reads a space-separated transaction file into per-timeslot groups and prints energy and price,
 * either grouped by hour or grouped by timeslot. getData parses each line into a Timeslot holding
 * 24 hour slots that start as NaN, so slots no line filled are skipped when printing. Consecutive
 * lines with the same timeslot index share one Timeslot, while an index that returns after a
 * different one starts a new group.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDP.util;

import java.util.ArrayList;

/**
 * For extract statistics from the cleared book:
 * prints the cleared energy and price per timeslot and hour
 */

public class ReadClearedBook {



    public ReadClearedBook() {
    }

    public void getEnergyPricePerTimeSlot(String file){

        ArrayList<Timeslot> timeslots =getData(file);
        for(int hour = 0; hour<24; hour++){
            System.out.println("-----------------------------------"+hour);
            for(Timeslot t : timeslots){
                // Only hours that some line filled are printed, since NaN marks an hour with no
                // data.
                if(!Double.isNaN(t.energy[hour])&&!Double.isNaN(t.price[hour])) {
                    System.out.println(t.index + " " + t.energy[hour] + " " + t.price[hour]);
                }
            }
        }
    }


    private ArrayList<Timeslot> getData(String file){
        ArrayList<String> lines = ReadFile.getInfoFromFile(file);
        ArrayList<Timeslot> timeslots  = new ArrayList<>();

        Timeslot current = null;
        int currentIndex = -1;
        for (String s:lines){
            String[] parts = s.split(" ");
            // Fields are taken by position: 1 is energy, 2 price, 3 the hour slot (it must be 0 to
            // 23 or addEnergyPrice throws), 4 the timeslot; field 0 is not read.
            int timeslotIndex =  Integer.parseInt(parts[4]);
            int state =  Integer.parseInt(parts[3]);
            double price =  Double.parseDouble(parts[2]);
            double energy =  Double.parseDouble(parts[1]);
            // Grouping only compares with the previous line, so timeslot indexes 5, 5, 6, 5 give
            // three Timeslots: 5, then 6, then 5 again.
            if(current != null && currentIndex==timeslotIndex){
                current.addEnergyPrice(state, energy, price);
            } else {
                Timeslot timeslot = new Timeslot(timeslotIndex);
                timeslot.addEnergyPrice(state, energy, price);
                currentIndex = timeslotIndex;
                current = timeslot;
                timeslots.add(timeslot);
            }
        }
        return timeslots;
    }

    public void getEnergyPricePerHour(String file){
        ArrayList<Timeslot> timeslots = getData(file);
        for(Timeslot t : timeslots){
            System.out.println("-----------------------------------"+t.index);
            for(int hour = 0; hour<24;hour++) {
                if(!Double.isNaN(t.energy[hour])&&!Double.isNaN(t.price[hour])) {
                    System.out.println(hour + " " + t.energy[hour] + " " + t.price[hour]);
                }
            }
        }
    }

    public static void main(String []args){
        String file = "transactionBook-off-0.txt";

        ReadClearedBook readClearedBook = new ReadClearedBook();
        readClearedBook.getEnergyPricePerHour(file);
    }

    class Timeslot{
        int index;
        double[] price;
        double[] energy;

        Timeslot(int i){
            index = i;
            price = new double[24];
            energy = new double[24];
            for(int j =0; j<24;j++){
                price[j]=Double.NaN;
                energy[j] = Double.NaN;
            }
        }

        void addEnergyPrice(int state,double e,double p){
            // A later line with the same hour in the same timeslot overwrites the earlier energy
            // and price.
            price[state] = p;
            energy[state] = e;
        }

    }
}
