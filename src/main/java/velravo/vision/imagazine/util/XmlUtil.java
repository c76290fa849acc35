/*
 * Parses XML from a stream into objects by reflection, matching child element names to the target
 * class's declared field names. The public getPullXml builds a DOM, picks a start node from the
 * path and hands it to the node-level getPullXml. That method fills String fields with element
 * text, List fields with children whose names contain the element class name, and other fields by
 * recursion. The ROOT_LIST path fills only a wrapper class's List fields from the root's children.
 */
package velravo.vision.imagazine.util;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.tsz.afinal.utils.FieldUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <p/>
 * Description:XML解析工具类
 */
public class XmlUtil {

    /**
     * Path value meaning the root's children are the list itself, not a node path.
     */
    public static final String ROOT_LIST = "___root_list";

    /**
     * <p/>
     * Description:
     * 解析xml文件
     */
    public static <T> T getPullXml(InputStream is,Class<T> clazz,String path) {
        Object o;
        DocumentBuilderFactory builderFactory;
        DocumentBuilder builder;
        Document document;
        Node node;
        try {
            builderFactory=DocumentBuilderFactory.newInstance();
            try {
                // External entities are turned off; a factory that rejects these features still
                // goes on to parse.
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // parser does not support these features
            }
            builder=builderFactory.newDocumentBuilder();
            document=builder.parse(is);
            node = document.getDocumentElement();
            if(TextUtils.isEmpty(path)){
            	//没有路径
            	o = getPullXml(node,clazz);
            }else if(ROOT_LIST.equals(path)){
            	//返回值就是一个List
            	o = get(node,clazz);
            }else{
            	// Each segment is looked up among the current node's children; with duplicate
            	// names the last one wins, and a missing segment leaves node unchanged. For
            	// example, "a/b" on root r moves to r's last child a, then to a's last child b.
            	String[] x=path.split("/");
                for(String s:x){
                	NodeList list=node.getChildNodes();
                	for(int i=0;i<list.getLength();i++){
                		Node n = list.item(i);
                		String name=n.getNodeName();
                		if(s.equals(name)){
                			node = n;
                		}
                	}
                }
                return getPullXml(node, clazz);
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            o=null;
        } catch (SAXException e) {
            e.printStackTrace();
            o=null;
        } catch (IOException e) {
            e.printStackTrace();
            o=null;
        }
        return (T)o;
    }

    /**
     * Sets each List field of a new clazz instance from node's children; other fields keep
     * defaults, and any failure yields null.
     */
    private static <T> T get(Node node,Class<T> clazz){
    	Object o;
    	try {
			o = clazz.newInstance();
			Field[] fields = clazz.getDeclaredFields();
			for(Field field : fields){
				if(field.getType().getName().equals("java.util.List")){
					ParameterizedType pt = (ParameterizedType)field.getGenericType();
					Class<?>clz = (Class<?>) pt.getActualTypeArguments()[0];
					FieldUtils.setFieldValue(o,field,getList(node,clz));
				}
			}
		} catch (Exception e) {
			o = null;
		}
		return (T)o;
    }
    
    /**
     * <p/>
     * Description:解析名称包含类名的子节点为列表
     */
    private static <P> List<P> getList(Node root,Class<P> clazz){
    	List<P> list = new ArrayList<P>();
    	NodeList nodes = root.getChildNodes();
    	for (int j = 0; j < nodes.getLength(); j++) {
    		Node childNode = nodes.item(j);
    			// Substring match, case-insensitive: for class Item, children named item or
    			// newsItem both match.
    			if (childNode.getNodeName()
    					.toLowerCase()
    					.contains(
    							clazz.getSimpleName()
    									.toLowerCase())) {
    				list.add(getPullXml(childNode, clazz));
    		}
    	}
    	return list;
    }
    
    /**
     * <p/>
     * Description:
     * 解析节点为实体
     */
    private static <T> T getPullXml(Node root, Class<T> clazz) {
    	Object o;
    	try {
			o = clazz.newInstance();
			Field[] fields = clazz.getDeclaredFields();
			NodeList nodes = root.getChildNodes();
			// Each child goes to the first field with exactly its name; unmatched children are
			// ignored, and a later child with the same name overwrites the value.
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				String oneNodeName = node.getNodeName();
				for (Field field : fields) {
					if (oneNodeName.equals(field.getName())) {
						if (field.getType().getName().equals("java.lang.String")) {
							// getTextContent joins the text of all descendants, not just direct
							// text.
							String value = node.getTextContent();
							FieldUtils.setFieldValue(o, field, value);
						} else if (field.getType().getName().equals("java.util.List")) {
							ParameterizedType pt = (ParameterizedType) field
									.getGenericType();
							Class<?> clz = (Class<?>) pt.getActualTypeArguments()[0];
							List list = new ArrayList();
							NodeList nodes2 = node.getChildNodes();
							for (int j = 0; j < nodes2.getLength(); j++) {
								Node childNode = nodes2.item(j);
								if (childNode.getNodeName()
										.toLowerCase()
										.contains(
												clz.getSimpleName()
														.toLowerCase())) {
									list.add(getPullXml(childNode, clz));
								}
							}
							FieldUtils.setFieldValue(o, field, list);
							break;
						} else {
							// Other types, such as a nested entity class, are filled by recursing
							// into this node.
							FieldUtils.setFieldValue(o, field,
                                    getPullXml(node, field.getType()));
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			// A failure at this level makes the whole result null rather than a partly filled
			// object.
			e.printStackTrace();
			o = null;
		}
        return (T)o;
    }

}
