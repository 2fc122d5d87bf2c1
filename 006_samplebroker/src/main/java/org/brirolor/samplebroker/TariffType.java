/*
 * Twelve tariff type constants, in six pairs where each name also has a wWD-suffixed variant.
 */
package org.brirolor.samplebroker;

public enum TariffType 
{    
     FLATRATE, 
     FLATRATEwWD,
     DAYNIGHT, 
     DAYNIGHTwWD,
     DAYNIGHTINV, 
     DAYNIGHTINVwWD,
     WEEKWEEKEND, 
     WEEKWEEKENDwWD,
     WEEKWEEKENDINV, 
     WEEKWEEKENDINVwWD,
     DAYNIGHTWEEKWEEKEND,
     DAYNIGHTWEEKWEEKENDwWD    
}
