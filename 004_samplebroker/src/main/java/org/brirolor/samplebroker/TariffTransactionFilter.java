/*
 * Validates a tariff transaction through a chain of early-return checks. The type must be in
 * ALL_VALID_TYPES. For every type except PUBLISH, the spec must be non-null and be the same
 * instance the registry returns for its id. For customer activity types, the customer must also be
 * found by name and the spec's power type, and the customer count must be positive. The method
 * returns true only when every check that applies passes.
 */
package org.brirolor.samplebroker;

import java.util.EnumSet;

import org.brirolor.common.CustomerInfo;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.TariffTransaction;
import org.brirolor.common.repo.CustomerRepo;
import org.brirolor.samplebroker.interfaces.TariffRegistry;

public class TariffTransactionFilter
{
  /** set of valid types */
  public static final EnumSet<TariffTransaction.Type> ALL_VALID_TYPES =
          EnumSet.of(TariffTransaction.Type.PUBLISH,
                     TariffTransaction.Type.PRODUCE,
                     TariffTransaction.Type.CONSUME,
                     TariffTransaction.Type.PERIODIC,
                     TariffTransaction.Type.SIGNUP,
                     TariffTransaction.Type.WITHDRAW,
                     TariffTransaction.Type.REVOKE);

  /** set of customer activity types */
  public static final EnumSet<TariffTransaction.Type> CUSTOMER_ACTIVITY_TYPES =
          EnumSet.of(TariffTransaction.Type.PRODUCE,
                     TariffTransaction.Type.CONSUME,
                     TariffTransaction.Type.PERIODIC,
                     TariffTransaction.Type.SIGNUP,
                     TariffTransaction.Type.WITHDRAW);

  /**
   * Performs validity checks on the supplied TariffTransaction.
   */
  public static boolean isValidTransaction (TariffTransaction ttx,
                                            TariffRegistry tariffRepoMgr,
                                            CustomerRepo customerRepo)
  {
    // validate the transaction
    TariffTransaction.Type type = ttx.getTxType();
    TariffSpecification spec = ttx.getTariffSpec();
    CustomerInfo customer = ttx.getCustomerInfo();
    int count = ttx.getCustomerCount();
    // type must be recognized
    if (! ALL_VALID_TYPES.contains(type)) {
      return false;
    }
    // spec must be defined and registered, except in PUBLISH transactions
    if (type != TariffTransaction.Type.PUBLISH) {
      if (spec == null) {
        return false;
      }
      TariffSpecification original =
              tariffRepoMgr.findSpecification(spec.getId());
      // This is an identity comparison, so an equal but distinct spec object fails, and so does
      // any other result, including null.
      if (original != spec) {
        return false;
      }
    }
    // customer info must exist
    if (CUSTOMER_ACTIVITY_TYPES.contains(type)) {
      // spec is dereferenced here without a null check, which holds because every activity type is
      // outside PUBLISH and was checked above. REVOKE is valid but not an activity type, so it
      // only needs a registered spec.
      if (customer == null ||
          customerRepo.findByNameAndPowerType(customer.getName(),
                                      spec.getPowerType()) == null) {
        return false;
      }      
      // count must be positive
      if (count <= 0) {
        return false;
      }
    }
    return true;
  }
}
