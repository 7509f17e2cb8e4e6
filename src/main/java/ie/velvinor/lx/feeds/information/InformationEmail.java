/*
 * Mapped by Simple XML: the address comes from an attribute, while subject and body come from
 * child elements.
 */
package ie.velvinor.lx.feeds.information;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The email of a brochure item whose action is 4: &lt;em adr=".."&gt;&lt;sbj/&gt;&lt;bdy/&gt;&lt;/em&gt;.
 */
@Root(name = "em", strict = false)
public class InformationEmail {

	/**
	 * All three parts are optional and stay null when absent from the feed.
	 */
	@Attribute(name = "adr", required = false)
	private String address;

	@Element(name = "sbj", required = false)
	private String subject;

	@Element(name = "bdy", required = false)
	private String body;

	public String getAddress() {
		return address;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}
}
