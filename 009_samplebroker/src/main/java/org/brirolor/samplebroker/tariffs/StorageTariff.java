package org.brirolor.samplebroker.tariffs;

/**
 * Declares no fields or methods and does not extend FIMTariff.
 */
public class StorageTariff 
{
}
