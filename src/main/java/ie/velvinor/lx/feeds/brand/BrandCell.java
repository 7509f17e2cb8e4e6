/*
 * Holds one cell of a brand feed in public fields, where the cell's action is given as a string
 * and optionally as one of three ActionType variants: email, phone or URL.
 */
package ie.velvinor.lx.feeds.brand;

public class BrandCell {
		
		  
		public String x;  
		public String y;
		public String image;
		public String action;
		public ActionType actionType;
		
		/**
		 * Empty marker interface; the three implementations are non-static inner classes, so each
		 * one can only be created through an existing BrandCell instance.
		 */
		public interface ActionType { };
		
		public class EmailActionType implements ActionType {
			public String toAddress;
			public String subject;
			public String body;					
		}
		
		public class PhoneActionType implements ActionType {
			public String number;								
		}
		
		public class UrlActionType implements ActionType {
			public String url;								
		}
	  
}
