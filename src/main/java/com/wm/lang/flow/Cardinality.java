/*
 * Holds an optional inclusive index range, where -1 means unset, and checks indexes against it.
 */
package com.wm.lang.flow;

    public class Cardinality {

		private int lowerIndex = -1;  
		private int upperIndex = -1;

		public int getLowerIndex() {
			return lowerIndex;
		}

		public int getUpperIndex() {
			return upperIndex;
		}

		
		public Cardinality() {
			super();
		}

		public Cardinality(int lowerIndex, int upperIndex) {
			super();
			this.lowerIndex = lowerIndex;
			this.upperIndex = upperIndex;
		}



		/**
		 * With both bounds unset any index passes and with only the upper bound set the index must
		 * equal it. With both set, (2,5) accepts 2 to 5, and a lower bound alone rejects every
		 * index.
		 */
		public boolean validateIndex(int index) { 
			if (lowerIndex < 0 && upperIndex < 0) { return true; }
			if (lowerIndex < 0 && upperIndex >= 0) { return upperIndex == index; }
			if (lowerIndex >= 0 && upperIndex >= 0) { return index >= lowerIndex && index <= upperIndex; }  
			return false;
		}










    }
