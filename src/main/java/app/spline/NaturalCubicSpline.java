package app.spline;

public class NaturalCubicSpline {
	public final float[] knotX;
	public final float[] knotY;
	public final float[] firstControlX;
	public final float[] secondControlX;
	public final float[] firstControlY;
	public final float[] secondControlY;
	
	public boolean ready;
	
	public ControlPointSolver solver;
	
	public NaturalCubicSpline(int pointCount){
		// Two knots give one segment; fewer leave no segment to fit.
		if(pointCount <= 1)throw new IllegalArgumentException("At least two knot points required");
		int segments = pointCount-1;
		
		knotX = new float[pointCount];
		knotY = new float[pointCount];
		// Per-segment arrays hold one entry fewer than the per-point arrays.
		firstControlX = new float[segments];
		secondControlX = new float[segments];
		firstControlY = new float[segments];
		secondControlY = new float[segments];
    }
	
	public static class ControlPointSolver{
		public final int size;
		
		public final float[] lower;
		public final float[] diag;
		public final float[] upper;
		public final float[] rhs;
		
		/**
		 * Every solve rebuilds all four arrays, so one solver can be reused.
		 */
		public ControlPointSolver(int s){
			size = s;
			
			lower = new float[size];
			diag = new float[size];
			upper = new float[size];
			rhs = new float[size];
		}
		
		/**
		 * points needs size + 1 entries (index n + 1); secondControl and firstControl need size each.
		 */
		public void solve(float[] points, float[] secondControl, float[] firstControl){
			int n = size - 1; // segment count
			
			/* Build the tridiagonal system: rows (2 1), (1 4 1) ... and (2 7), or the one row (3)
			of a single segment, and solve it with forward elimination and back substitution. */
			
			lower[ 0 ] = 0;
			diag[ 0 ] = 2;
			upper[ 0 ] = 1;
			rhs[ 0 ] = points[ 0 ] + 2 * points[ 1 ];
			
			// Middle rows; with size 2 this loop runs once.
			for(int i = 1 ; i < n ; ++i){
				lower[ i ] = 1;
				diag[ i ] = 4;
				upper[ i ] = 1;
				rhs[ i ] = 4 * points[ i ] + 2 * points[ i + 1 ];
				
			}
			
			lower[ n ] = 2;
			diag[ n ] = n > 0 ? 7 : 3;
			upper[ n ] = 0;
			rhs[ n ] = n > 0 ? 8 * points[ n ] + points[ n + 1 ] : 2 * points[ 0 ] + points[ 1 ];
			
			/* Apply forward elimination from the lower diagonal*/
			for(int i = 1 ; i < size ; ++i){
				// Every row is diagonally dominant (2 ≥ 1, 4 > 2, 7 > 2), so elimination without
				// pivoting keeps diag nonzero.
				float l = lower[ i ] / diag[ i - 1 ];
				diag[ i ] -= l * upper[ i - 1 ];
				rhs[ i ] -= l * rhs[ i - 1 ];
			}
			
			/* Substitute backwards*/
			
			firstControl[ n ] = rhs[ n ] / diag[ n ];
			for(int i = size - 2 ; i >= 0 ; --i)
				firstControl[ i ] = (rhs[ i ] - upper[ i ] * firstControl[ i + 1 ]) / diag[ i ];
			
			// Example: points {0,1,2} with size 2 give firstControl {1/3, 4/3} and secondControl {2/3,
			// 5/3}, evenly spaced thirds, so a straight line stays straight.
			for(int i = 0 ; i < n ; ++i){
				secondControl[ i ] = 2 * points[ i + 1 ] - firstControl[ i + 1 ];
			}
			secondControl[ n ] = (firstControl[ n ] + points[ n + 1 ]) / 2;
		}
	}
}
