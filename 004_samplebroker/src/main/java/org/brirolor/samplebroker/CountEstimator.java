package org.brirolor.samplebroker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.brirolor.samplebroker.interfaces.PriceLevelLookup;

/**
 * Estimates the expected customer count for a tariff spec, given a set of (price, count) pairs.
 */
public class CountEstimator
implements PriceLevelLookup
{
  /** How far toward the end of the demand/response curve you can go while still getting reliable
   * results.
   */
  private static final double RANGE_SCALE = 0.8;
  
  /** How much at the beginning you will leave out, as a proportion of the full range */
  private static final double RANGE_OFFSET = 0.1;
  
  @Override
  // this is a standard leave-one-out kernel regression
  public Integer findLevel(double candidateEval, TreeMap<Double, Integer> curve)
  {
    // The curve must not be empty, and its keys must differ so that max - min is not zero.
    // TariffAllocator calls this only with more than two points.
    double minKey = curve.firstKey();
    double maxKey = curve.lastKey();
    // Normalize the independent dimension (keys in curve)
    ArrayRealVector xs = normalizeKeys(curve.keySet(), minKey, maxKey);
    ArrayRealVector ys = toValueVector(curve.values());
    // The tau with the least leave-one-out squared error wins; with strict <, the smaller tau wins
    // a tie.
    double bestTau = Double.MAX_VALUE;
    double bestError = Double.MAX_VALUE;
    ArrayList<Double> taus = new ArrayList<Double>();
    taus.add(0.05);
    taus.add(0.1);
    taus.add(0.2);
    taus.add(0.3);
    taus.add(0.4);
    taus.add(0.5);
    taus.add(0.6);
    taus.add(0.7);
    taus.add(0.8);
    taus.add(0.9);
    taus.add(1.0);

    for (Double tau : taus) {
      Double error = leaveOneOutError(tau, xs, ys);
      // One failed fit abandons the whole estimate; the caller then interpolates.
      if (null == error) {
        return null;
      }
      if (error < bestError) {
        bestError = error;
        bestTau = tau;
      }
    }

    // normalize candidateEval
    double evalPoint = candidateEval;
    // The eval is scaled like the keys, so evals outside the curve fall outside [0.1, 0.9].
    Double estimate = kernelEstimate(xs, ys, normalize(evalPoint, minKey, maxKey), bestTau);
    if (null == estimate) {
      return null;
    }
    // Truncated, and clamped so a negative fit gives 0.
    return Math.max(0, (int)((double)estimate));
  }

  // computes leave-one-out error for a given tau.
  // The xs and ys vectors are control-point vectors for the kernel regression.
  // iterate through, holding out each xi
  private Double leaveOneOutError (Double tau, ArrayRealVector xs, ArrayRealVector ys)
  {
    int n = xs.getDimension();
    double sum = 0.0;
    for (int i = 0; i < n; i++) {
      double x = xs.getEntry(i);
      double y = ys.getEntry(i);
      // Each point is predicted from the other points only. For i = 0 the left part is empty.
      ArrayRealVector xsWithout = new ArrayRealVector((ArrayRealVector) xs.getSubVector(0, i),
                                                      xs.getSubVector(i + 1, n - (i + 1)));
      ArrayRealVector ysWithout = new ArrayRealVector((ArrayRealVector) ys.getSubVector(0, i),
                                                      ys.getSubVector(i + 1, n - (i + 1)));
      Double prediction = kernelEstimate(xsWithout, ysWithout, x, tau);
      if (null == prediction) {
        return null;
      }
      double residual = prediction - y;
      sum += residual * residual;
    }
    return sum;
  }

  // computes the kernel estimate at x
  Double kernelEstimate (ArrayRealVector xs, ArrayRealVector ys, double x, double tau)
  {
    ArrayRealVector point = new ArrayRealVector(xs.getDimension(), x);
    ArrayRealVector diff = xs.subtract(point);
    ArrayRealVector sq = diff.ebeMultiply(diff);
    UnivariateFunction kernel =
      new UnivariateFunction() {
        @Override
        public double value(double x)
        {
          // Gaussian weight exp(-d^2 / (2 tau)), where sq already holds squared distances; a
          // larger tau widens the neighbourhood.
          return Math.pow(Math.E, -x / (2.0 * tau));
        }
      };
    ArrayRealVector expVector = sq.map(kernel);
    // Weighted least squares for a line through the origin, y = b x: b = sum(w x y) / sum(w x^2).
    // RANGE_OFFSET keeps every x positive, so the sum is 0 only if all weights underflow.
    double denom = xs.dotProduct(expVector.ebeMultiply(xs));
    if (denom == 0.0) {
      return null;
    }
    double yEstimate = 1.0 / denom * (xs.ebeMultiply(expVector)).dotProduct(ys);
    return yEstimate * x;
  }

  //computes normalized independent values for keys.
  private ArrayRealVector normalizeKeys (Set<Double> keys, double min, double max)
  {
    Double[] template = new Double[1];
    // TreeMap keys come out ascending, matching the order of values in toValueVector, so xs[i]
    // pairs with ys[i].
    ArrayRealVector scaled = new ArrayRealVector(keys.toArray(template));
    scaled.mapSubtractToSelf(min);
    scaled.mapDivideToSelf(max - min);
    scaled.mapMultiplyToSelf(RANGE_SCALE);
    scaled.mapAddToSelf(RANGE_OFFSET);
    return scaled;
  }

  // converts list of values to vector
  private ArrayRealVector toValueVector (Collection<Integer> values)
  {
    double[] arr = new double[values.size()];
    int i = 0;
    for (Iterator<Integer> it = values.iterator(); it.hasNext(); i++) {
      arr[i] = it.next();
    }
    return new ArrayRealVector(arr);
  }

  // normalize an eval
  private double normalize (double value, double min, double max)
  {
    // Maps min to 0.1 and max to 0.9. Example: min 2, max 12, value 7 gives 0.5 * 0.8 + 0.1 = 0.5.
    return (value - min) / (max - min) * RANGE_SCALE + RANGE_OFFSET;
  }
}
