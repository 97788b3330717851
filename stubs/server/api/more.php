{"status":1,"data":{
"1":{"appid":301,"title":"天气通","download":"STUB_SERVER/api/apk/weather.apk","recommend":"每天看天气","packagename":"com.example.weather","logo":"STUB_SERVER/api/img/icon1.png","signcontrol":0,"signmark":3,"signid":"","signmsg":"","signstatus":0},
"2":{"appid":302,"title":"记账本","download":"STUB_SERVER/api/apk/note.apk","recommend":"轻松记账","packagename":"com.example.note","logo":"STUB_SERVER/api/img/icon2.png"},
"3":{"appid":303,"title":"手电筒","download":"STUB_SERVER/api/apk/light.apk","recommend":"最亮的手电筒","packagename":"com.example.light","logo":"STUB_SERVER/api/img/icon2.png"}
}}
