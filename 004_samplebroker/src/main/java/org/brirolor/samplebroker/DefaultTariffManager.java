package org.brirolor.samplebroker;

import java.util.HashSet;
import java.util.List;

import org.brirolor.common.Tariff;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.repo.TariffRepo;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.brirolor.samplebroker.interfaces.TariffRegistry;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Acts as a repository for managing the tariffs first created in the TariffSelector
 */

@Service
public class DefaultTariffManager implements TariffRegistry, Initializable {

    /**
     * Injected by Spring. Until then addTariff returns false rather than failing.
     */
    @Autowired
    private TariffRepo tariffRepo;

    /**
     * Ids passed to removeTariff, which addTariff refuses from then on. This is null until
     * initialize runs, so removeTariff and isRemoved need initialize first.
     */
    private HashSet<Long> removedSpecIds;

    /*
     * (non-Javadoc)
     * @see org.brirolor.samplebroker.interfaces.Initializable#initialize(org.brirolor.samplebroker.interfaces.BrokerContext)
     */
    @Override
    public void initialize(BrokerContext brokerContext) {
        removedSpecIds = new HashSet<Long>();
    }

    /**
     * Adds a tariff specification to this broker's tariff set.
     */
    @Override
    public boolean addTariff (TariffSpecification spec) {
        if (null == spec || null == tariffRepo) {
            return false;
        }
        if (isRemoved(spec)) {
            return false;
        }
        // A spec whose id is already known, as a spec or as a tariff, is refused. Adding the same
        // spec twice therefore returns false the second time.
        if (null != tariffRepo.findSpecificationById(spec.getId())
                || null != tariffRepo.findTariffById(spec.getId())) {
            return false;
        }
        tariffRepo.addSpecification(spec);

        // see if it works as an actual tariff.
        Tariff tariff = new Tariff(spec);
        boolean success = tariff.init();
        // A spec that fails Tariff.init() has its spec and tariff removed and reports false.
        if (!success) {
            tariffRepo.removeTariff(tariff);
            tariffRepo.removeSpecification(spec.getId());
        }
        return success;
    }

    /**
     * Removes the tariff and its specification from the repository
     * and remembers its id as removed.
     */
    @Override
    public void removeTariff(TariffSpecification spec)
    {
        long id = spec.getId();
        tariffRepo.removeSpecification(id);
        tariffRepo.removeTariff(tariffRepo.findTariffById(id));
        removedSpecIds.add(id);
    }

    /**
     * Deletes the tariffs of the given specifications from the repository.
     * @param specsToRemove the specifications whose tariffs are deleted
     */
    @Override
    public void deleteTariffs(HashSet<TariffSpecification> specsToRemove) {
        // Unlike removeTariff, these ids are not recorded as removed, so the same specs can be
        // added again later.
        for (TariffSpecification spec : specsToRemove) {
            tariffRepo.deleteTariff(tariffRepo.findTariffById(spec.getId()));
        }
    }

    /**
     * Looks up and returns a tariff specification
     */
    @Override
    public TariffSpecification findSpecification(long id)
    {
        return tariffRepo.findSpecificationById(id);
    }

    /**
     * Looks up and returns a tariff
     */
    @Override
    public Tariff findTariff(long id)
    {
        return tariffRepo.findTariffById(id);
    }

    /**
     * Returns all available tariff specifications of the given type
     */
    @Override
    public List<TariffSpecification> findSpecificationsByPowerType (PowerType powerType)
    {
        return tariffRepo.findTariffSpecificationsByPowerType(powerType);
    }

    /**
     * Returns true if the given tariff has been removed through removeTariff.
     */
    boolean isRemoved (TariffSpecification spec)
    {
        return removedSpecIds.contains(spec.getId());
    }
}
