/*
 * SAX handler that builds a province, city and district tree, acting on closing tags. Each code
 * element starts a new model, and the matching name element fills it in and attaches it to its
 * parent. A code must therefore come before its name, and children attach to the most recent
 * parent.
 */
package com.evrinor.util;

import com.evrinor.network.bean.CityModel;
import com.evrinor.network.bean.DistrictModel;
import com.evrinor.network.bean.ProvinceModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserHandler extends DefaultHandler {
    /** 存储所有的解析对象 **/
    private List<ProvinceModel> provinceList;

    /**
     * Null until a document has started; after that it holds the parsed list.
     */
    public List<ProvinceModel> getDataList() {
        return provinceList;
    }

    @Override
    public void startDocument() throws SAXException {
        // 文档开始时初始化结果列表和文本缓冲
        provinceList = new ArrayList<ProvinceModel>();
        // Both are reset for each document, so reusing the handler starts a fresh list instead of
        // appending to the old one.
        builder = new StringBuilder();
    }

    /**
     * These are the models being filled; each code element replaces one, and later names and
     * children attach to it.
     */
    ProvinceModel provinceModel = new ProvinceModel();
    CityModel cityModel = new CityModel();
    DistrictModel districtModel = new DistrictModel();
    private StringBuilder builder;

    /**
     * Emptying the buffer at each opening tag means it holds only the current element's text when
     * that element closes.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        // 当遇到开始标记的时候，调用这个方法
        builder.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals("province_code")) {
            provinceModel = new ProvinceModel();
            provinceModel.setProvinceCode(builder.toString());
        } else if (localName.equals("province_name")) {
            provinceModel.setProvinceName(builder.toString());
            provinceList.add(provinceModel);
        } else if (localName.equals("city_code")) {
            cityModel = new CityModel();
            cityModel.setCityCode(builder.toString());
        } else if (localName.equals("city_name")) {
            cityModel.setCityName(builder.toString());
            provinceModel.getProvinceData().add(cityModel);
        } else if (localName.equals("county_code")) {
            districtModel = new DistrictModel();
            districtModel.setCountryCode(builder.toString());
        } else if (localName.equals("county_name")) {
            districtModel.setCountryName(builder.toString());
            cityModel.getCityData().add(districtModel);
        }

    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // Text can arrive in several chunks, so each chunk is appended rather than assigned.
        builder.append(ch, start, length);
    }
}
