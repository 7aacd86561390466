package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SVMResponse extends BaseModel {

    /**
     * The fields have package access, but Lombok still generates public getters and setters.
     */
    SVMVhcLocRes scsDetail; // 현재 정상 차량위치를 반환한다. no error일 경우에 내려온다.
    SVMVhcErr errDetail; // 현재 차량위치를 반환한다. success일 경우에는 내려오지 않는다.

}
